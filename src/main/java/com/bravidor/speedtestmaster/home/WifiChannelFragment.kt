/*
 * Gates the Wi-Fi channel screen on location access. onStart runs showPermissionDialog, which
 * loads channels when the fine-location permission is granted and location service is on.
 * Otherwise it shows a guide dialog. Accepting the guide asks for the permission with request code
 * 1, and the result is handled in onRequestPermissionsResult. Declining or cancelling the guide
 * falls through to checkLocationStatus, which picks the view to show for whichever requirement is
 * missing.
 */
package com.bravidor.speedtestmaster.home

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.synerix.android.common.lib.utils.safetyShow
import com.bravidor.speedtestmaster.api.RequestCallback
import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.base.Navigator
import com.bravidor.speedtestmaster.locationdialog.PermissionGuideDialog
import com.bravidor.speedtestmaster.utils.PermissionUtil
import android.view.View

class WifiChannelFragment : com.bravidor.speedtestmaster.toolbox.wifichannel.WifiChannelFragment() {

    private var permissionDialog: Dialog? = null

    /**
     * Any earlier guide dialog is dismissed before a new one is assigned, so at most one is held.
     */
    private fun showPermissionDialog() {
        if (isLocationReady()) {
            loadChannels()
        } else {
            context?.let {
                permissionDialog?.dismiss()
                permissionDialog = PermissionGuideDialog(it, object : RequestCallback {
                    // The request code 1 here must match the check in onRequestPermissionsResult.
                    override fun onSuccess() = requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)


                    override fun onFailed() = checkLocationStatus()

                })
                permissionDialog?.setOnCancelListener { checkLocationStatus() }
                permissionDialog?.let { dialog -> dialog.safetyShow() }
            }
        }
    }

    private fun isLocationReady() = PermissionUtil.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
            PermissionUtil.isLocationServiceEnable(SpeedTestApplication.getInstance())

    /**
     * Branches are tried in order: a disabled location service is reported before a missing
     * permission, so with both missing the user sees the service prompt.
     */
    private fun checkLocationStatus() {
        when {
            isLocationReady() -> loadChannels()
            !PermissionUtil.isLocationServiceEnable(SpeedTestApplication.getInstance()) -> {
                showLocationPermissionPrompt()
                // Replaces the prompt's title and link text for the disabled-service case.
                titleText?.text = "无法提供准确的Wi-Fi信道信息，建议用户授权位置权限并打开定位服务。"
                settingsLink?.text = "手动设置"
            }

            !PermissionUtil.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) -> showPermissionView()
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        settingsLink?.setOnClickListener {
            AppUtil.logEvent("Permission1_WifiChannel_Allow")
            activity?.let {
                // When the system would still show a rationale, the in-app guide is used again;
                // otherwise the user is sent to the app's settings page to grant it manually.
                if (ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showPermissionDialog()
                } else {
                    Navigator.navigateAppDetailsSetting(context)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is interrupted, is ignored.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionDialog?.dismiss()
                // The check runs again after a grant because location service may still be off, in
                // which case the guide reappears.
                showPermissionDialog()
            } else {
                AppUtil.logEvent("Permission1_WifiChannel_Show")
                showPermissionView()
            }
        }
    }
    override fun onStart() {
        super.onStart()
        // Running the check on every start picks up changes the user made in system settings while
        // away.
        showPermissionDialog()
    }


    override fun onDestroyView() {
        // The dialog holds a context, so it is released along with the view.
        permissionDialog?.dismiss()
        permissionDialog = null
        super.onDestroyView()
    }
}
