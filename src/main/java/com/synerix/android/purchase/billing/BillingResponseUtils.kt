/*
 * Formats billing results for logging: getCodeMessage joins the numeric code, its constant name
 * and the debug message with dashes, and responseCodeToString maps each known response code to its
 * constant name.
 */
package com.synerix.android.purchase.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/**
 * A result with code OK and debug message "done" yields the numeric code followed by "-OK-done".
 */
fun BillingResult.getCodeMessage(): String {
    return "${responseCode}-${responseCodeToString(responseCode)}-${debugMessage}"
}

/**
 * A code that matches no branch falls back to its decimal digits, so the middle field of
 * getCodeMessage is never empty.
 */
fun responseCodeToString(responseCode: Int): String {
    return when (responseCode) {
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
            "SERVICE_TIMEOUT"
        }
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
            "FEATURE_NOT_SUPPORTED"
        }
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
            "SERVICE_DISCONNECTED"
        }
        BillingClient.BillingResponseCode.OK -> {
            "OK"
        }
        BillingClient.BillingResponseCode.USER_CANCELED -> {
            "USER_CANCELED"

        }
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
            "SERVICE_UNAVAILABLE"

        }
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
            "BILLING_UNAVAILABLE"

        }
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
            "ITEM_UNAVAILABLE"
        }
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
            "DEVELOPER_ERROR"

        }
        BillingClient.BillingResponseCode.ERROR -> {
            "ERROR"

        }
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
            "ITEM_ALREADY_OWNED"
        }
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
            "ITEM_NOT_OWNED"
        }
        else -> responseCode.toString()
    }
}
