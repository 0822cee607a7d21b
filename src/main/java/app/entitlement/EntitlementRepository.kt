/*
 * Keeps the app's entitlement list in two ways. loadEntitlements reads a cached server response
 * and then a fresh one, while verifyPurchase looks up SKU details, posts the receipt and adds the
 * returned entitlements. Both paths end in notifyEntitlements, which stores the full list, posts
 * only valid beans to liveData and passes invalid in-app beans to consumeRefunds. The stored list
 * and the restored flag are shared across IO coroutines and network callbacks, and liveData is
 * read and posted from those same threads.
 */
package app.entitlement

import android.util.Log
import app.purchase.PurchaseManager as PurchaseAgent
import app.purchase.entitlement.EntitlementStore
import app.logging.PurchaseLogger
import app.logging.PurchaseState
import app.network.ApiService
import app.network.postReceiptByPurchase
import app.network.queryEntitlements
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.synerix.android.purchase.billing.BillingRepository
import com.synerix.android.purchase.billing.SkuDetailsQuery
import com.synerix.android.purchase.data.EntitlementsBean
import com.synerix.android.purchase.data.ReceiptData
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * - get entitlements data from server
 * - get local purchases from Google Play Billing
 * - post new live data
 */

class EntitlementRepository(
    private val api: ApiService,
    snapshot: EntitlementStore) {

    val liveData = EntitlementLiveData(snapshot)

    /**
     * Set once a cached response has been read, so later loadEntitlements calls go straight to the
     * network. It is volatile because each load runs on a new IO coroutine.
     */
    @Volatile
    private var restored = false

    /**
     * Holds the full last list from the server, valid or not, and the grace-period and
     * account-hold getters filter it.
     */
    private val entitlements = CopyOnWriteArrayList<EntitlementsBean>()

    fun verifyPurchase(billingRepository: BillingRepository, purchase: Purchase, restore: Boolean) {
        // Only the purchase's first SKU is looked up. If no details come back, no receipt is
        // posted and nothing is notified.
        val purchaseQuery =
            SkuDetailsQuery(billingRepository.playStoreBillingClient, setOf(purchase.skus[0]), object : SkuDetailsQuery.SkuDetailsCallback {
                override fun onSkuDetailsResult(list: List<SkuDetails>) {
                    list.getOrNull(0)?.let { skuDetails ->
                        verifyReceipts(
                            billingRepository,
                            purchase,
                            restore,
                            skuDetails)
                    }
                }
            })
        purchaseQuery.query()
    }

    private fun verifyReceipts(billingRepository: BillingRepository, purchase: Purchase, restore: Boolean, sku: SkuDetails) {
        val purchaseState = PurchaseState
        purchaseState.reset()
        val call = postReceiptByPurchase(api, purchase, sku, restore)
        call.enqueue(object : Callback<ReceiptData> {
            // A network failure is only logged, and liveData and the stored list stay as they
            // were.
            override fun onFailure(call: Call<ReceiptData>, t: Throwable) {
                PurchaseLogger.logError("checkReceipts error", t)
            }

            override fun onResponse(call: Call<ReceiptData>, response: Response<ReceiptData>) {
                val receiptData = response.body()
                // Acknowledgement happens only on a 2xx response. Analytics also needs at least
                // one valid returned entitlement.
                if (response.isSuccessful) {
                    billingRepository.acknowledgePurchase(purchase)
                    val entitlement = receiptData?.entitlements?.firstOrNull { it.isValid() }
                    if (entitlement != null) {
                        PurchaseAgent.analyticsAgent?.onPurchaseSuccess(sku.sku, restore)
                        if (PurchaseAgent.isDebugMode) Log.d(
                            "PurchaseAgent::",
                            "checkReceipts isSuccessful, restore=$restore"
                        )
                    }
                }
                PurchaseLogger.logDebug("checkReceipts onResponse:$receiptData")
                // This runs for every response. A non-2xx response has no body, so an empty list
                // is passed. That list replaces the stored one, but append mode posts nothing for
                // it.
                val finalBean = receiptData?.entitlements?.toList() ?: mutableListOf()
                notifyEntitlements(finalBean, false, true)
            }
        })
    }

    private fun consumeRefunds(freshList: List<EntitlementsBean>) {
        // Only invalid beans are checked. The bean is matched to SkuDetails by product_identifier,
        // and the purchase to consume is the one whose first SKU matches.
        freshList.forEach { freshBean ->
            if (!freshBean.isValid()) {
                val skusLiveData =
                    PurchaseAgent.subscriptionTracker.purchases.value
                val sku = skusLiveData?.firstOrNull { it.sku == freshBean.product_identifier }

                //inapp, refund
                if (sku?.type == "inapp"
                    && freshBean.payment_state == 1
                ) {
                    if (PurchaseAgent.isDebugMode) {
                        Log.d("PurchaseAgent::", "EntitlementRepository.consumeRefundInAppPurchase: ${sku.sku}")
                    }
                    val purchase =  PurchaseAgent.purchasesLiveData.value?.find { it.skus[0] == sku.sku }
                    if (purchase != null) {
                        PurchaseAgent.billingRepository?.handleConsumablePurchases(listOf(purchase))
                    } else {
                        PurchaseLogger.logError("No purchase to consume")
                    }
                }
            }
        }
    }

    //通知列表有更新
    private fun notifyEntitlements(freshList: List<EntitlementsBean>, fromDisk: Boolean, append: Boolean = false) {
        if (!fromDisk) {
            // Called while entitlements still holds the previous list, so the manager sees both
            // the old and the new list. Cached lists skip this step.
            PurchaseAgent.paymentIssueManager.update(entitlements, freshList)
        }
        val validBeans = freshList.filter { it.isValid() }
        // List equality compares elements in order, so a reordered list also counts as a change.
        val hasChanged = entitlements != freshList
        if (hasChanged) {
            entitlements.clear()
            entitlements.addAll(freshList)
        }
        if (append) {
            if (validBeans.isEmpty()) {
                if (PurchaseAgent.isDebugMode) Log.d("PurchaseAgent::", "notifyIfChanged[Valid][append]: $validBeans, return")
            } else {
                // Append mode adds to what observers already have. With [A] posted and valid beans
                // [B], it posts [A, B], and a bean verified twice appears twice. The current list
                // is cast to MutableList and changed in place.
                val newList = (liveData.value as MutableList<EntitlementsBean>? ?: mutableListOf()).apply {
                    addAll(validBeans)
                }
                liveData.postValue(newList)
                if (PurchaseAgent.isDebugMode) Log.d("PurchaseAgent::", "notifyIfChanged[Valid][append]: $newList")
            }
        } else {
            // liveData.value only reflects values already delivered on the main thread, so a post
            // still pending is not seen here. For example, current [A] and valid [A] posts
            // nothing, while an empty current list is always replaced, even by another empty list.
            val current = liveData.value
            if (current.isNullOrEmpty() || validBeans != liveData.value) {
                liveData.postValue(validBeans)
                if (PurchaseAgent.isDebugMode) Log.d("PurchaseAgent::", "notifyIfChanged[Valid]: $validBeans")
            } else {
                if (PurchaseAgent.isDebugMode) Log.d("PurchaseAgent::", "notifyIfChanged[Valid]: no new list")
            }
        }
        // Runs on every notification, cached ones included, against the full list.
        consumeRefunds(freshList)
    }

    fun getGracePeriodEntitlements(): List<EntitlementsBean> =
        entitlements.filter { it.isInGracePeriod() }

    fun getAccountHoldEntitlements(): List<EntitlementsBean> =
        entitlements.filter { it.isAccountHold() }

    fun loadEntitlements() {
        GlobalScope.launch(Dispatchers.IO) {
            // The first call reads the response allowed by the cache header. Once that gives a
            // non-null result, later calls skip it.
            val cacheData = if (restored) null else queryEntitlements(api, true)
            //开启后每次启动应用都先使用缓存，提高速度
            if (cacheData != null) {
                restored = true
            }
            val cacheList = cacheData?.entitlements?.toList()
            // An empty or missing cache triggers no notification, so observers wait for the
            // network result.
            if (!cacheList.isNullOrEmpty()) {
                notifyEntitlements(cacheList, true)
            }
            //再请求网络
            val freshList = queryEntitlements(api, false)?.entitlements?.toList() ?: mutableListOf()
            // For example, cache [A] and network [A] notify once. Cache [A] and network [B] notify
            // twice: first [A] from disk, then [B].
            if (!cacheList.isNullOrEmpty() && freshList == cacheList) {
                if (PurchaseAgent.isDebugMode) Log.d("PurchaseAgent::", "EntitlementRepository.loadEntitlement: freshList == cacheList, ignore\n")
            } else {
                notifyEntitlements(freshList, false)
            }
        }
    }

}
