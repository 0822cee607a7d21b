/*
 * Holds a split's package, target class, optional arguments and install session id.
 */
package com.synerix.android.dynamic

import android.os.Bundle
import androidx.annotation.Keep

@Keep
data class SplitInfo(
    val packageName: String,
    var className: String,
    var args: Bundle? = null,
    var sessionId: Int? = -1
)
