/*
 * Bridges billing callbacks to PurchaseEventAgent, tagging events with the page the purchase flow
 * started from. New purchases and restores report success through onPurchaseSuccess, and any
 * non-OK billing result reports a failure.
 */
package com.bravidor.speedtestmaster.utils.purchase

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import app.listener.PurchaseListener

import com.bravidor.speedtestmaster.application.SpeedTestApplication

class PurchaseFirebaseEventListener(private val fromPage: String?): PurchaseListener {

    /**
     * Product id reported on failure; the caller must set it before the flow starts, otherwise the
     * event carries an empty string.
     */
    var targetSku: String = ""

    override fun onPurchaseSuccess(sku: String, isRestore: Boolean) {
        if (!isRestore) {
            // 购买成功
            PurchaseEventAgent.onSubscribeSuccess(
                SpeedTestApplication.getInstance(),
                fromPage,
                sku
            )
        } else {
            // 恢复购买成功
            PurchaseEventAgent.onRestoreSuccess(SpeedTestApplication.getInstance())
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        // Every code other than OK counts, including a user cancel; an OK result logs nothing
        // here.
        if (responseCode != BillingResponseCode.OK) {
            // 购买失败
            PurchaseEventAgent.onSubscribeFail(
                SpeedTestApplication.getInstance(),
                fromPage,
                targetSku
            )
        }
    }
}
