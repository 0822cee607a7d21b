/*
 * Shows the location-permission retry prompt. The allow button reports onSuccess and the deny
 * button reports onFailed, each before dismissing. Unlike the first prompt it stores nothing, so
 * it can be shown as often as callers ask for it.
 */
package com.bravidor.speedtestmaster.locationdialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.api.RequestCallback
import com.bravidor.speedtestmaster.utils.DensityUtil

class LocationRetryDialog(context: Context, callback: RequestCallback?) :
    Dialog(context, R.style.DialogTheme) {

    init {
        setContentView(R.layout.dialog_location_retry)
        val btnCallPermission = findViewById<TextView>(R.id.tv_allow)
        val btnStartScan = findViewById<TextView>(R.id.tv_deny)

        btnCallPermission?.setOnClickListener {
            callback?.onSuccess()
            dismiss()
        }
        btnStartScan?.setOnClickListener {
            callback?.onFailed()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = window
        // Uses the same sizing as the other location dialogs: 90% of the screen width, with the
        // height wrapping the content.
        window?.setLayout((0.9 * DensityUtil.getExactScreenWidth(context)).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
