/*
 * Guide dialog with two steps: granting fine-location permission and switching on location
 * services. Each button's label and enabled state are set once at construction from the current
 * state, so a step that is already done is disabled and marked done. The permission button
 * forwards to the callback's onSuccess, and the service button opens the system location settings
 * and then closes the dialog. The close icon just dismisses.
 */
package com.bravidor.speedtestmaster.locationdialog

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.api.RequestCallback
import com.bravidor.speedtestmaster.base.Navigator
import com.bravidor.speedtestmaster.utils.DensityUtil
import com.bravidor.speedtestmaster.utils.PermissionUtil
import com.bravidor.speedtestmaster.application.SpeedTestApplication

class PermissionGuideDialog(context: Context, callback: RequestCallback?) :
    Dialog(context, R.style.DialogTheme) {

    init {
        setContentView(R.layout.dialog_permission_guide)

        val close = findViewById<ImageView>(R.id.iv_close)
        val permission = findViewById<TextView>(R.id.btn_permission)
        val locationService = findViewById<TextView>(R.id.btn_location_service)

        // The state is checked only here, so the labels do not refresh if the state changes while
        // the dialog stays open.
        if (PermissionUtil.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permission?.isEnabled = false
            permission?.text = "已授权"
        } else {
            permission?.isEnabled = true
            permission?.text = "授权"
        }

        val app = SpeedTestApplication.getInstance()
        if (PermissionUtil.isLocationServiceEnable(app)) {
            locationService?.isEnabled = false
            locationService?.text = "已打开"
        } else {
            locationService?.isEnabled = true
            locationService?.text = "打开"
        }

        close?.setOnClickListener { dismiss() }
        // This listener only calls onSuccess and leaves the dialog open.
        permission?.setOnClickListener(PermissionClickListener(callback))
        locationService?.setOnClickListener {
            Navigator.navigateLocationServiceSetting(context)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = window
        window?.setLayout((0.9 * DensityUtil.getExactScreenWidth(context)).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
