/*
 * Decides whether Wi-Fi list scanning needs location and phone-state permissions: true on Android
 * 10 (Q) and above, or on one listed brand and model.
 */
package com.bravidor.speedtestmaster.utils

import android.os.Build

/**
 * 权限申请兼容类
 */
object PermissionCompatUtils {

    @Suppress("SpellCheckingInspection")
    private fun needBySpecificDevice(): Boolean {
        return "HUAWEI" == Build.BRAND && "DUB-LX1" == Build.MODEL
    }

    /**
     * 是否需要申请位置信息和设备状态权限才可以进行wifi列表扫描
     */
    fun needRequestLocationAndPhoneStatePermission(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || needBySpecificDevice()
    }
}
