package co.melrenex.ad.base.interfaces

import android.content.Context
import android.os.Bundle

/**
 * What every ad platform's initiator offers the mediator: set-up from its config bundle, and
 * whether it can serve ads.
 */
interface AdConstructorBase {
    fun init(context: Context, bundle: Bundle)
    fun isReady(): Boolean
    fun setConfig(bundle: Bundle)
}
