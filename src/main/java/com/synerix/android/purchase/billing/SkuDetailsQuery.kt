/*
 * Fetches product details for a fixed set of ids and reports them through one callback. query()
 * answers at once from subscriptionTracker.purchases when every id is already there; otherwise it
 * sends one asynchronous request per product type. Each response, successful or not, goes to
 * onSkuTypeFinished, which marks its type done and adds details whose sku has not been collected
 * yet. The callback fires once both types have reported.
 */
package com.synerix.android.purchase.billing

import android.util.Log
import app.purchase.PurchaseManager
import app.logging.PurchaseLogger
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/***
 * a SkuDetailsQuery query the available in-app products list
 * SkuDetailsResponseListener only response query result for one type, inapp or subs
 * SkuDetailsQuery received 2 result and merge them
 */
internal class SkuDetailsQuery(
    private val playStoreBillingClient: BillingClient,
    private val skuIds: Set<String>,
    private val listener: SkuDetailsCallback
) {
    /**
     * The types that have answered so far; containing both INAPP and SUBS is the only trigger for
     * the merged callback.
     */
    private val finishedSkuTypeSet = HashSet<String>()

    interface SkuDetailsCallback {
        fun onSkuDetailsResult(skuDetails: List<SkuDetails>)
    }

    /**
     * Merged details from both responses, where the first detail seen for a sku wins.
     */
    private val skuDetailsList = ArrayList<SkuDetails>()

    fun query() {
        // An empty id set answers immediately with an empty list and sends no request.
        if (skuIds.isEmpty()) {
            listener.onSkuDetailsResult(listOf())
            return
        }

        val availableSkuDetailsList = PurchaseManager.subscriptionTracker.purchases
            .value?.filter { skuIds.contains(it.sku) } ?: listOf()
        // Compares counts. With ids {a, b} and cached details for a and b, 2 equals 2 and the
        // cached list is returned. With only a cached, 1 differs from 2, and both types are
        // queried again.
        if(availableSkuDetailsList.size == skuIds.size) {
            if (PurchaseManager.isDebugMode) {
                Log.w("PurchaseAgent::",
                    "SkuDetailsQuery.query: all skus known, just callback: $availableSkuDetailsList")
            }
            listener.onSkuDetailsResult(availableSkuDetailsList)
            return
        }

        if (PurchaseManager.isDebugMode) {
            Log.w("PurchaseAgent::",
                "SkuDetailsQuery.query: $skuIds")
        }

        // skuDetailsResponseListener only response one type
        skuDetailsList.clear()

        // The two requests are sent back to back, and their responses may arrive in either order;
        // the finished-type set absorbs this.
        querySkuDetailsForType(BillingClient.SkuType.SUBS)
        querySkuDetailsForType(BillingClient.SkuType.INAPP)
    }

    private fun querySkuDetailsForType(skuType: String) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuIds.toList())
            .setType(skuType)
            .build()
        PurchaseLogger.logDebug("querySkuDetailsAsync for $skuIds($skuType)")
        playStoreBillingClient.querySkuDetailsAsync(
            params,
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult: BillingResult, list: MutableList<SkuDetails>?) {
                    // A failed response still marks its type finished with no details, so one
                    // failing type does not block the callback; the other type's details are
                    // reported alone.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        PurchaseLogger.logDebug("Get sku details:$list($skuType)")
                        onSkuTypeFinished(skuType, list)
                    } else {
                        val message = billingResult.debugMessage
                        PurchaseLogger.logWarning(message)
                        onSkuTypeFinished(skuType, null)
                    }

                }
            }
        )
    }

    /**
     * Synchronized so that the two responses update the set and the list, and run the completion
     * check, one at a time.
     */
    @Synchronized
    fun onSkuTypeFinished(skuType: String, skuDetailsList: List<SkuDetails>?) {
        finishedSkuTypeSet.add(skuType)
        if (skuDetailsList != null) {
            // Example: if SUBS returns [p] and INAPP then returns [p, q], the list ends as [p, q].
            for (skuDetails in skuDetailsList) {
                // filter some already added skuDetails
                if (this.skuDetailsList.none { it.sku == skuDetails.sku }) {
                    this.skuDetailsList.add(skuDetails)
                }
            }
        }
        // The callback receives this instance's own list rather than a copy.
        if (finishedSkuTypeSet.containsAll(setOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS))) {
            PurchaseLogger.logError("finishedSkuTypeSet=$finishedSkuTypeSet, all purchase query finished\n${this.skuDetailsList}")
            listener.onSkuDetailsResult(this.skuDetailsList)
        } else {
            PurchaseLogger.logError("finishedSkuTypeSet=$finishedSkuTypeSet, wait another type")
        }
    }
}
