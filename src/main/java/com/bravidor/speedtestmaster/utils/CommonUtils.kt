/*
 * Holds small UI helpers: a pass-through to the consent dialog, a signature check, and two methods
 * with empty bodies. The check shows a dialog that can't be dismissed when the app's SHA-1 signing
 * signature differs from a fixed value. That dialog's download view calls MarketUtils.gotoMarket
 * with the app's package. The check runs only while the application's startupReady flag is set and
 * clears the flag afterwards, so it runs once until something sets the flag again.
 */
package com.bravidor.speedtestmaster.utils

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle

import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.app.ConsentDialog
import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.base.AppUtil

import me.grantland.widget.AutofitTextView

object CommonUtils {

    @JvmStatic
    fun showConsentInfoDialog(activity: Activity) {
        ConsentDialog.showConsentDialog(activity)
    }

    /**
     * 显示正版确认窗口
     */
    @JvmStatic
    fun showVerificationDialog(context: Activity?) {
        if (context == null) return

        val speedTestApplication = SpeedTestApplication.getInstance()
        if (speedTestApplication.startupReady) {
            // 校验签名
            val sSignature = AppUtil.getSHA1Signature(context)
            // A null signature counts as a match, so no dialog is shown; the comparison ignores
            // letter case.
            if (sSignature != null && !"CC:34:8D:BF:17:F0:28:6F:E2:5A:9B:62:96:64:6B:03:52:7F:85:D5".equals(sSignature, ignoreCase = true)) {
                // Showing the dialog and tapping its download view are each logged as a separate
                // event.
                AppUtil.logEvent("alert_piracy_show")
                val innerDialogContent = context.layoutInflater.inflate(R.layout.inner_dialog_content_verification, null)
                val vPlayForVerification = innerDialogContent.findViewById<View>(R.id.atvDownload)
                (vPlayForVerification as AutofitTextView).setOnClickListener {
                    MarketUtils.gotoMarket(context, "com.bravidor.speedtestmaster")
                    AppUtil.logEvent("alert_piracy_click")
                }
                val alertDialog = AlertDialog.Builder(context)
                    .setView(innerDialogContent)
                    .show()
                // Neither tapping outside nor pressing Back closes this dialog.
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.setCancelable(false)
            }
            speedTestApplication.startupReady = false
        }
    }

    // 目前不执行任何操作
    @JvmStatic
    fun requestInstallFB(activity: Activity, lifecycle: Lifecycle) {
    }

    // 目前不执行任何操作
    fun navigateToNord(context: Context) {
    }
}
