/*
 * Entry point for the location dialogs. Callers check shouldShowLocationPrompt, then show either
 * the first prompt or the retry dialog; a null context shows nothing.
 */
package com.bravidor.speedtestmaster.locationdialog

import android.Manifest
import android.content.Context
import com.synerix.android.common.lib.utils.safetyShow
import com.bravidor.speedtestmaster.api.RequestCallback
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil
import com.bravidor.speedtestmaster.utils.PermissionUtil

/**
 * @Description 管理权限对话框显示
 **/
object PermissionDialogManager {

    /**
     * 提示框未被关闭过且尚未授予定位权限时返回 true
     */
    fun shouldShowLocationPrompt(): Boolean {
        // The default of true means a fresh install shows the prompt. LocationPromptDialog writes
        // false on either button, and a granted fine-location permission also suppresses the
        // prompt.
        return BaseSharedPreferencesUtil.getBoolean("location_dialog", true)
                && !PermissionUtil.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun showLocationPrompt(context: Context?, callback: RequestCallback?) {
        context?.let { ctx ->
            LocationPromptDialog(ctx, callback ).safetyShow()
        }
    }

    fun showLocationRetry(context: Context?, callback: RequestCallback?) {
        context?.let { ctx ->
            LocationRetryDialog(ctx, callback).safetyShow()
        }
    }
}
