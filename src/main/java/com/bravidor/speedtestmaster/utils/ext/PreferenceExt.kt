/*
 * Records in SharedPreferences whether and when purchase prompts were last shown, so callers can
 * decide whether to show them again. Each save stores true or the current wall-clock time in
 * milliseconds, written asynchronously with apply.
 */
package com.bravidor.speedtestmaster.utils.ext

import android.content.SharedPreferences

private const val HAS_SHOW_OPEN_APP_PURCHASE_GUIDE = "has_show_open_app_purchase_guide"
private const val LAST_SHOW_TEST_FINISH_PURCHASE_GUIDE_TIME =
    "last_show_test_finish_purchase_guide_time"
private const val LAST_SHOW_CONTINUE_PAY_TIME = "last_show_continue_pay_time"

fun SharedPreferences.hasShowOpenAppPurchaseGuide(): Boolean {
    return getBoolean(HAS_SHOW_OPEN_APP_PURCHASE_GUIDE, false)
}

fun SharedPreferences.saveShowOpenAppPurchaseGuide() {
    edit().putBoolean(HAS_SHOW_OPEN_APP_PURCHASE_GUIDE, true).apply()
}

fun SharedPreferences.getLastShowTestFinishPurchaseGuideTime(): Long {
    return getLong(LAST_SHOW_TEST_FINISH_PURCHASE_GUIDE_TIME, 0)
}

fun SharedPreferences.saveLastShowTestFinishPurchaseGuideTime() {
    edit()
        .putLong(LAST_SHOW_TEST_FINISH_PURCHASE_GUIDE_TIME, System.currentTimeMillis())
        .apply()
}

// Shown again only once a day has passed since the last time
fun SharedPreferences.shouldShowContinuePay(): Boolean {
    // A missing key reads as 0, so a prompt never shown passes at once; after a save at time T it
    // passes again only once the clock exceeds T + 86400000.
    return System.currentTimeMillis() - getLong(LAST_SHOW_CONTINUE_PAY_TIME, 0) > 86400000L
}

fun SharedPreferences.saveShowContinuePay() {
    edit().putLong(LAST_SHOW_CONTINUE_PAY_TIME, System.currentTimeMillis()).apply()
}
