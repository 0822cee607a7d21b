/*
 * Checks location readiness: whether the GPS or network provider is on, and whether the
 * application context holds a given permission. A combined check requires both of these for fine
 * location. It also reports ColorOS or Funtouch OS through OSUtil.
 */
package com.bravidor.speedtestmaster.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.core.content.ContextCompat

import com.bravidor.speedtestmaster.application.SpeedTestApplication

object PermissionUtil {

    // 检查设备位置信息设置是否打开
    @JvmStatic
    fun isLocationServiceEnable(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    @JvmStatic
    val isWonderfulOS: Boolean
        get() {
            return OSUtil.getInstance().isColorOS() || OSUtil.getInstance().isFuntouchOS()
        }

    fun checkLocationPermissionAndService(): Boolean {
        val app = SpeedTestApplication.getInstance()
        // Both must hold, so location services being off returns false even when the permission is
        // granted.
        return isLocationServiceEnable(app) && isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun isPermissionGranted(permission: String) : Boolean {
        // Uses the application context, so the result doesn't depend on any activity.
        return ContextCompat.checkSelfPermission(SpeedTestApplication.getInstance(),
            permission) == PackageManager.PERMISSION_GRANTED
    }
}
