/*
 * Decides when to show the purchase guide after speed tests. The single lazy instance reads the
 * remote config once, so later config changes take effect only in a new process. shouldShowGuide
 * compares the elapsed time against the last-shown timestamp in the default preferences.
 * markGuideShown updates that timestamp.
 */
package com.bravidor.speedtestmaster.premium

import android.content.Context
import com.synerix.android.common.lib.utils.getDefaultPreferences
import com.bravidor.speedtestmaster.utils.OnlineConfig
import com.bravidor.speedtestmaster.utils.ext.getLastShowTestFinishPurchaseGuideTime
import com.bravidor.speedtestmaster.utils.ext.saveLastShowTestFinishPurchaseGuideTime
import org.json.JSONObject

class PurchaseGuideManager {

    private val afterTestTimes: Int
    private val showFrequency: Int

    init {
        // An unparsable config is caught and yields null, so both thresholds fall back to 0.
        val json = try {
            JSONObject(OnlineConfig.getString("android_purchase_guide_config"))
        } catch (e: Exception) {
            null
        }

        // optInt also returns 0 for a missing key. With afterTestTimes at 0, any non-negative test
        // count passes the first check.
        afterTestTimes = json?.optInt("after_test_times") ?: 0
        showFrequency = json?.optInt("show_frequency") ?: 0
    }

    fun shouldShowGuide(context: Context, testFinishCount: Long): Boolean {
        // 测速次数已满足
        if (testFinishCount >= afterTestTimes) {
            // 引导的展示频率已满足(已过了 xx 天) 否则用 1000 年代表不展示
            val frequency: Long = (if (showFrequency <= 0) 365000 else showFrequency) * 86400000L
            // 是否已达到下次展示的时间
            return (System.currentTimeMillis() - context.getDefaultPreferences()
                .getLastShowTestFinishPurchaseGuideTime() > frequency)
        }

        return false
    }

    fun markGuideShown(context: Context) {
        context.getDefaultPreferences().saveLastShowTestFinishPurchaseGuideTime()
    }

    companion object {
        val instance: PurchaseGuideManager by lazy {
            PurchaseGuideManager()
        }
    }
}
