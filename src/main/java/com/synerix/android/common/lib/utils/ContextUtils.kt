/*
 * Context helpers for one shared private preferences file and for checking whether the backing
 * activity is gone.
 */
package com.synerix.android.common.lib.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

fun Context.getDefaultPreferences(): SharedPreferences {
    return applicationContext.getSharedPreferences("app_default", Context.MODE_PRIVATE)
}

val Context.isDestroyedActivity: Boolean
    get() {
        // Unwraps at most one ContextWrapper layer; if no activity is found, the result is false.
        val activity = (this as? Activity)
            ?: (this as? ContextWrapper)?.baseContext as? Activity
        return activity != null && (activity.isFinishing || activity.isDestroyed)
    }
