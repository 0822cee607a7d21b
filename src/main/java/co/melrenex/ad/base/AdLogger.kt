package co.melrenex.ad.base

import android.util.Log

/**
 * The mediation library's log: one debug line per call, tagged with the caller's class.
 */
object AdLogger {
    fun log(caller: Any, message: String) {
        Log.d("AdMediation", caller.javaClass.simpleName + ": " + message)
    }
}
