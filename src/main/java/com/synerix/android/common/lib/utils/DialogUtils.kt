package com.synerix.android.common.lib.utils

import android.app.Activity
import android.app.Dialog

/**
 * Shows the dialog unless its owning activity is already finishing.
 */
fun Dialog.safetyShow() {
    val context = this.context
    // Only a direct Activity context is checked; any other context always shows.
    if (context is Activity) {
        if (context.isFinishing) return
    }
    show()
}
