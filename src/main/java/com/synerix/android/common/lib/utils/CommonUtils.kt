package com.synerix.android.common.lib.utils

import android.app.Activity
import android.content.Context

object CommonUtils {
    /**
     * A full-screen ad opens as its own window over the activity, which then loses window focus;
     * a finishing activity counts too, since nothing of it is seen any more.
     */
    @JvmStatic
    fun isFullScreenAdShowing(context: Context): Boolean {
        val activity = context as? Activity ?: return false
        return activity.isFinishing || !activity.hasWindowFocus()
    }
}
