/*
 * Shows the one-time location-permission prompt. Either button writes false under
 * "location_dialog", which makes PermissionDialogManager.shouldShowLocationPrompt return false
 * from then on. It then closes the dialog and reports the choice through the callback: onSuccess
 * for allow, onFailed for deny.
 */
package com.bravidor.speedtestmaster.locationdialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.api.RequestCallback
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil
import com.bravidor.speedtestmaster.utils.DensityUtil

/*
  定位权限提示框，点击任一按钮后不再提示
 */
class LocationPromptDialog(context: Context, callback: RequestCallback?) :
    Dialog(context, R.style.DialogTheme) {

    init {
        setContentView(R.layout.dialog_location_prompt)
        val btnCallPermission = findViewById<TextView>(R.id.tv_allow)
        val btnStartScan = findViewById<TextView>(R.id.tv_deny)

        btnCallPermission?.setOnClickListener {
            // Saved before dismissing, so the prompt counts as answered whichever button is
            // pressed.
            BaseSharedPreferencesUtil.putBoolean("location_dialog", false)
            dismiss()
            callback?.onSuccess()
        }
        btnStartScan?.setOnClickListener {
            BaseSharedPreferencesUtil.putBoolean("location_dialog", false)
            dismiss()
            callback?.onFailed()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = window
        // The width is 90% of the exact screen width, so 1080 px gives 972 px, and the height
        // wraps the content.
        window?.setLayout(
            (0.9 * DensityUtil.getExactScreenWidth(context)).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
