/*
 * Checks whether the app holds usage-stats access through AppOpsManager, and opens the system
 * Usage Access screen if it does not. start stores the context, lifecycle and callback and
 * registers for lifecycle events. Every later resume re-checks access and reports success or
 * failure, so the callback can fire more than once. onDestroy calls release, which unregisters and
 * drops all three references.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bravidor.speedtestmaster.api.RequestCallback

class AppOpsService : DefaultLifecycleObserver {
    private var context: Context? = null
    private var lifecycle: Lifecycle? = null
    private var callback: RequestCallback? = null

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch the screen. Any launch failure is
     * swallowed, so the answer only comes on the next resume.
     */
    private fun openUsageAccessSettings(context: Context) {
        runCatching {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun release() {
        lifecycle?.removeObserver(this)
        context = null
        lifecycle = null
        callback = null
    }

    fun hasUsageAccess(context: Context?): Boolean {
        if (context == null) return false
        val service = context.getSystemService(
            Context.APP_OPS_SERVICE
        ) ?: return false
        // A null context, a missing service or any exception all give false. Only MODE_ALLOWED
        // counts, so MODE_DEFAULT reads as denied.
        return runCatching {
            val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (service as AppOpsManager).unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.packageName
                )
            } else {
                (service as AppOpsManager).checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.packageName
                )
            }
            mode == AppOpsManager.MODE_ALLOWED
        }.getOrDefault(false)
    }

    fun start(context: Context, lifecycle: Lifecycle, callback: RequestCallback) {
        this.context = context
        this.lifecycle = lifecycle
        // With LifecycleRegistry, adding the observer replays events up to the current state. The
        // callback is still null at that point, so a catch-up onResume reports nothing.
        lifecycle.addObserver(this)
        this.callback = callback
        if (hasUsageAccess(context)) {
            callback.onSuccess()
        } else {
            openUsageAccessSettings(context)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        release()
    }

    // Re-check the permission when the user returns from the settings screen
    override fun onResume(owner: LifecycleOwner) {
        if (hasUsageAccess(context)) {
            callback?.onSuccess()
        } else {
            callback?.onFailed()
        }
    }
}
