/*
 * Click listener that only forwards a click to callback.onSuccess; it neither dismisses anything
 * nor checks permissions.
 */
package com.bravidor.speedtestmaster.locationdialog

import android.view.View
import com.bravidor.speedtestmaster.api.RequestCallback

internal class PermissionClickListener(private val callback: RequestCallback?) : View.OnClickListener {

    override fun onClick(v: View?) {
        callback?.onSuccess()
    }
}
