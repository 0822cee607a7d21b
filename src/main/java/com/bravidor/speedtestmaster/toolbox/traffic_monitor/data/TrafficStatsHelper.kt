/*
 * Reads per-app and whole-device traffic and app usage records from Android's system services, all
 * fetched through the SpeedTestApplication instance. Both traffic queries pass getSubscriberId,
 * which is null unless the device runs below Q and READ_PHONE_STATE is granted. Most failures are
 * caught and turned into an empty map, 0, null or false rather than thrown. formatTraffic turns
 * the byte counts from these queries into display strings, and getAppIcon supplies icons for the
 * list rows.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.data

import android.Manifest
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.telephony.TelephonyManager

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.utils.LogUtil
import com.bravidor.speedtestmaster.utils.TrafficUtil

import java.text.DecimalFormat
import java.util.HashMap
import java.util.Locale

/**
 * NetworkStatsManager, which the traffic queries use, exists only from API 23.
 */
@RequiresApi(Build.VERSION_CODES.M)
object TrafficStatsHelper {

    // Only readable below Android Q and with the phone state permission; null otherwise
    private fun getSubscriberId(): String? {
        // Starts as null, so a failed version check, permission check or service type check
        // returns null.
        var subscriberId: String? = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    SpeedTestApplication.getInstance(),
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val telephonyManager = SpeedTestApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)
                if (telephonyManager is TelephonyManager) {
                    subscriberId = telephonyManager.subscriberId
                }
            }
        }
        return subscriberId
    }


    /**
     * TrafficUtil.formatBytes splits bytes into a value and a unit, and the value is formatted for
     * the default locale. If it gave value 1.5 and unit "MB", an LTR layout would get "1.5MB" and
     * an RTL layout "MB1.5".
     */
    fun formatTraffic(bytes: Long): String {
        val formatted = TrafficUtil.formatBytes(bytes)
        val decimalFormat = DecimalFormat.getInstance(Locale.getDefault())
        return if (AppUtil.isLayoutDirectionRtl()) {
            "${formatted.unit}${decimalFormat.format(formatted.value)}"
        } else {
            "${decimalFormat.format(formatted.value)}${formatted.unit}"
        }
    }

    // Sums rx + tx bytes per uid, keyed as "u" + uid
    fun queryTrafficByUid(
        network: Int,
        beginTime: Long,
        endTime: Long
    ): MutableMap<String, Long> {
        // Keys are "u" + uid, e.g. "u10123", and each value is that uid's rx + tx bytes summed
        // over all buckets.
        val trafficMap = HashMap<String, Long>()
        val permission =
            ContextCompat.checkSelfPermission(
                SpeedTestApplication.getInstance(),
                Manifest.permission.READ_PHONE_STATE
            )
        // Without READ_PHONE_STATE, the method returns an empty map without querying at all.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            try {
                val networkStatsManager = SpeedTestApplication.getInstance()
                    .getSystemService(Context.NETWORK_STATS_SERVICE)
                if (networkStatsManager is NetworkStatsManager) {
                    val subscriberId = getSubscriberId()
                    val stats = networkStatsManager.querySummary(
                        network,
                        subscriberId,
                        beginTime,
                        endTime
                    )
                    // The same uid can show up in several buckets. For example, buckets for uid
                    // 10123 with tx 100/rx 200 and then tx 50/rx 0 give "u10123" = 350. stats is
                    // closed in finally even if iteration throws.
                    if (stats != null) try {
                        while (stats.hasNextBucket()) {
                            // A fresh Bucket is filled on each pass, so values from the previous
                            // bucket are not carried over.
                            val nextBucket = NetworkStats.Bucket()
                            stats.getNextBucket(nextBucket)
                            val uid = "u${nextBucket.uid}"
                            LogUtil.d("******", "$uid ${nextBucket.txBytes}")
                            if (trafficMap.containsKey(uid)) {
                                trafficMap[uid] =
                                    (trafficMap[uid] ?: throw NullPointerException()).plus(
                                        nextBucket.txBytes + nextBucket.rxBytes
                                    )
                            } else {
                                trafficMap[uid] = nextBucket.txBytes + nextBucket.rxBytes
                            }
                        }
                    } finally {
                        stats.close()
                    }
                }
            } catch (throwable: Throwable) {
                // ignore
            }
        }
        return trafficMap
    }

    /**
     * Returns 0 when the package can't be resolved or the lookup throws.
     */
    fun getPackageUid(packageName: String): Int {
        return try {
            val packageManager = SpeedTestApplication.getInstance().packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            applicationInfo.uid
        } catch (throwable: Throwable) {
            0
        }
    }

    /**
     * Returns null for a null or empty name or a failed lookup, and callers get no exception.
     */
    fun getAppIcon(packageName: String?): Drawable? {
        if (packageName.isNullOrEmpty()) {
            return null
        }
        return try {
            SpeedTestApplication.getInstance().packageManager.getApplicationIcon(packageName)
        } catch (throwable: Throwable) {
            null
        }
    }

    /**
     * Only NameNotFoundException maps to false; any other exception from the lookup propagates to
     * the caller.
     */
    fun isPackageInstalled(usageStats: UsageStats): Boolean {
        return try {
            val packageManager = SpeedTestApplication.getInstance().applicationContext.packageManager
            packageManager.getApplicationInfo(usageStats.packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Whole-device rx + tx bytes for one network type over the time range; returns 0 if the
     * service is unavailable or anything throws.
     */
    fun queryDeviceTraffic(
        networkType: Int,
        beginTime: Long,
        endTime: Long
    ): Long {
        return try {
            val statsManager = SpeedTestApplication.getInstance()
                .getSystemService(Context.NETWORK_STATS_SERVICE)
            if (statsManager is NetworkStatsManager) {
                val bucket = statsManager.querySummaryForDevice(
                    networkType,
                    getSubscriberId(),
                    beginTime,
                    endTime
                )
                bucket.rxBytes + bucket.txBytes
            } else 0L
        } catch (throwable: Throwable) {
            0L
        }
    }

    /**
     * intervalType is passed straight to UsageStatsManager.queryUsageStats. The service's list is
     * returned as is, or an empty mutable list if the service is not a UsageStatsManager.
     */
    fun queryUsageStats(
        intervalType: Int,
        beginTime: Long,
        endTime: Long
    ): MutableList<UsageStats> {
        val service = SpeedTestApplication.getInstance()
            .getSystemService(Context.USAGE_STATS_SERVICE)

        return if (service is UsageStatsManager) {
            service.queryUsageStats(intervalType, beginTime, endTime)
        } else mutableListOf()
    }
}
