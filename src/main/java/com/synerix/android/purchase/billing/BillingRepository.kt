/*
 * Wraps a Play Billing client whose connection follows the host lifecycle: ON_CREATE builds the
 * client, with this object as its purchase listener, and connects, and ON_DESTROY closes it if it
 * is ready. When setup reports OK, it fetches product details for the catalogue ids and loads
 * owned in-app and subscription purchases in the background. Those purchases are published to
 * PurchaseManager.purchasesLiveData, and the unacknowledged ones go to the subscription repository
 * for verification. Purchase updates from the billing flow are merged into that same live list and
 * verified the same way. playStoreBillingClient is lateinit, so every other method needs create()
 * to have run first.
 */
package com.synerix.android.purchase.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.purchase.PurchaseManager
import app.logging.PurchaseLogger
import com.bravidor.speedtestmaster.premium.product.PropertyFactory
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BillingRepository(
    private val application: Application,
    private val playStoreConnectManager: ResponseCodeStore
) : BillingClientStateListener, PurchasesUpdatedListener, LifecycleObserver {

    /**
     * Assigned only in create(); destroy(), the queries and the purchase calls all read it, so
     * reaching any of them before ON_CREATE throws UninitializedPropertyAccessException.
     */
    lateinit var playStoreBillingClient: BillingClient

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        PurchaseLogger.logDebug("[BillingRepository]ON_CREATE")
        // setListener(this) routes billing-flow results to onPurchasesUpdated, and the listener
        // must be set on the builder because the client is built once per create().
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        startConnection()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        PurchaseLogger.logDebug("[BillingRepository]ON_DESTROY")
        // The isReady guard means a client whose setup never finished is left as is rather than
        // ended.
        if (playStoreBillingClient.isReady) {
            PurchaseLogger.logDebug("BillingClient can only be used once -- closing connection")
            playStoreBillingClient.endConnection()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // The code is stored before the OK check, so failed setups are recorded too; because the
        // store posts the value, a read right after this call can still return the previous code.
        playStoreConnectManager.setResponseCode(billingResult.responseCode)

        if (PurchaseManager.isDebugMode) {
            Log.d("PurchaseAgent::", "onBillingSetupFinished: ${billingResult.getCodeMessage()}")
        }
        // Only a successful setup starts the two queries; this method starts no retry for other
        // codes.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails()

            queryPurchases()
        }
    }


    /**
     * Called to notify that connection to billing service was lost
     */
    override fun onBillingServiceDisconnected() {
        // Only logs; reconnects happen only where startConnection is called: create(), the -1
        // branch of isSubscriptionSupported and the SERVICE_DISCONNECTED update.
        PurchaseLogger.logDebug("onBillingServiceDisconnected")
    }

    /**
     * To start using [BillingClient], a billing service connection must set up
     * and finished successfully.
     */
    private fun startConnection() {
        // Skipped when the client is already ready, so the reconnect paths do not restart a
        // working connection; the outcome arrives in onBillingSetupFinished.
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            PurchaseLogger.logDebug("BillingClient: Start connection...")
        }
    }

    /**
     * Re-asked on every read, never cached. A code of OK gives true; -1 starts a reconnect and
     * gives false; any other code logs its debug message and gives false.
     */
    private val isSubscriptionSupported: Boolean
        get() {
            val billingResult = playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            var succeeded = false
            when (billingResult.responseCode) {
                -1 -> startConnection()
                BillingClient.BillingResponseCode.OK -> {
                    succeeded = true
                }
                else -> {
                    PurchaseLogger.logError("isSubscriptionSupported() error: ${billingResult.debugMessage}")
                }
            }

            return succeeded
        }

    /**
     * Acknowledgement is asynchronous, and its listener only logs the outcome; nothing here
     * records locally that the purchase was acknowledged.
     */
    fun acknowledgePurchase(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        playStoreBillingClient.acknowledgePurchase(
            params,
            AcknowledgePurchaseListener(
                purchase
            )
        )
    }


    /**
     * Queries owned purchases in the background, processes the unacknowledged ones
     * and publishes the result.
     */
    fun queryPurchases() {
        // Returning early leaves purchasesLiveData untouched, so observers keep the last list they
        // were given.
        if (!playStoreBillingClient.isReady) {
            PurchaseLogger.logWarning("queryPurchases: BillingClient is not ready")
            return
        }

        // Runs in GlobalScope, so destroy() does not cancel it. processQueriedPurchases starts its
        // own IO coroutine and returns at once, which means observers may receive the posted list
        // while verification is still running.
        GlobalScope.launch {
            val allPurchases = queryAllPurchases()
            // Delivering the purchase if have not done so
            processQueriedPurchases(allPurchases)
            // Posting on main thread
            PurchaseManager.purchasesLiveData.postValue(allPurchases)
        }
    }

    /**
     * Query all purchased products.
     */
    private fun queryAllPurchases(): ArrayList<Purchase> {
        PurchaseLogger.logDebug("queryPurchasesAsync called")

        // In-app purchases are always queried, but subscriptions only when isSubscriptionSupported
        // is true. A null purchasesList adds nothing, so a failed query gives an empty list, not
        // null. For example, 2 in-app and 1 subscription purchase give a list of 3 with the in-app
        // ones first.
        val purchasesResult = playStoreBillingClient
            .queryPurchases(BillingClient.SkuType.INAPP)
        val result: MutableList<Purchase> = ArrayList()

        PurchaseLogger.logDebug("queryPurchasesAsync INAPP results: ${purchasesResult.purchasesList}")
        purchasesResult.purchasesList?.let { result.addAll(it) }

        if (isSubscriptionSupported) {
            val subscriptionResult = playStoreBillingClient
                .queryPurchases(BillingClient.SkuType.SUBS)
            subscriptionResult.purchasesList?.let { result.addAll(it) }
            PurchaseLogger.logDebug("queryPurchasesAsync SUBS results: ${subscriptionResult.purchasesList}")
        }
        // Copied into a new ArrayList to match the declared return type.
        val queryPurchases = ArrayList<Purchase>()
        queryPurchases.addAll(result)
        return queryPurchases
    }

    /**
     * Keeps only unacknowledged purchases; for instance, of three purchases with two acknowledged,
     * one is verified. When none remain, no coroutine is launched, and isRestore is always false
     * on this path.
     */
    private fun processQueriedPurchases(purchases: List<Purchase>) {
        val validPurchases: MutableList<Purchase> = mutableListOf()
        purchases.forEach {
            if (!it.isAcknowledged) {
                validPurchases.add(it)
            }
        }

        if (validPurchases.isNotEmpty()) {
            processPurchases(validPurchases, false)
        }


    }

    /**
     * Handle a purchase, whether one-time products or subscription.
     */
    private fun processPurchases(validPurchases: List<Purchase>, isRestore: Boolean) =
        CoroutineScope(Job() + Dispatchers.IO).launch {
            // Runs in a fresh IO scope with its own Job, tied neither to the caller nor to the
            // lifecycle, and returns that Job. Each purchase is passed to verifyPurchase together
            // with this repository and the restore flag.
            PurchaseLogger.logDebug("processPurchases validPurchases=${validPurchases.toString()}")

            validPurchases.forEach {
                PurchaseLogger.logDebug("processPurchases , ${it.skus} isAcknowledged = ${it.isAcknowledged}")

                // isRestore is false from the query and update paths and true only from
                // restorePurchase.
                PurchaseManager.subscriptionRepository.verifyPurchase(this@BillingRepository, it, isRestore)
            }
        }

    /**
     * Both the analytics agent and the billing state manager receive every result before the code
     * is switched on; any code other than the three handled below, such as USER_CANCELED, stops
     * there.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        if (PurchaseManager.isDebugMode) {
            Log.d("PurchaseAgent::", "onPurchasesUpdated: ${billingResult.getCodeMessage()}")
        }
        val agent = PurchaseManager.analyticsAgent
        agent?.onPurchasesUpdated(billingResult, purchases)

        PurchaseManager.billingStateManager.setConnectionState(billingResult.responseCode)

        when (billingResult.responseCode) {

            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null or empty list does nothing beyond the reporting above.
                if (purchases != null && purchases.isNotEmpty()) {
                    PurchaseLogger.logDebug("onPurchasesUpdated: ${purchases.size} purchase has updated.")
                    val purchasesLD = PurchaseManager.purchasesLiveData
                    // Stored entries that match an update by skus are removed first, so the addAll
                    // below replaces them instead of duplicating them. With no stored list, the
                    // updates are not stored but are still processed.
                    purchasesLD.value?.apply {
                        // Drop stored entries that an updated purchase replaces
                        val iterator: MutableIterator<Purchase> = iterator()
                        while (iterator.hasNext()) {
                            val item: Purchase = iterator.next()
                            val element2 = purchases.firstOrNull { it.skus == item.skus }
                            if (element2 != null) {
                                iterator.remove()
                            }
                        }
                    }
                    // Example: with stored [A, B] and an update [B2] whose skus equal B's, the
                    // removal leaves [A] and this gives [A, B2], which is then posted. Only the
                    // unacknowledged entries of the update are verified.
                    purchasesLD.value?.addAll(purchases)
                    purchasesLD.postValue(purchasesLD.value)
                    processQueriedPurchases(purchases)

                }
            }
            // restorePurchase re-verifies the stored list, not the purchase that failed.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Item already purchase, need to restore purchase from playStore
                restorePurchase()
            }
            // Once reconnected, a successful setup runs both queries again.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                startConnection()
            }
        }
    }

    /**
     * Re-verifies every stored purchase, acknowledged or not, with isRestore true and no new query
     * to Play; a null stored list does nothing.
     */
    fun restorePurchase() {
        if (!playStoreBillingClient.isReady) {
            PurchaseLogger.logWarning("restorePurchase: BillingClient is not ready")
            return
        }

        PurchaseManager.purchasesLiveData.value?.let {
            processPurchases(it, true)
        }
    }

    /**
     * Only logs the outcome; a failed acknowledgement is neither retried nor reported to callers.
     */
    private class AcknowledgePurchaseListener(private val purchase: Purchase) :
        AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            if (billingResult.responseCode !=
                BillingClient.BillingResponseCode.OK
            ) {
                PurchaseLogger.logDebug("acknowledgePurchasesAsync response is ${billingResult.debugMessage}")
            } else {
                PurchaseLogger.logDebug("acknowledgePurchasesAsync response is OK. ${purchase.skus}, " +
                        "isAcknowledged = ${purchase.isAcknowledged}")
            }
        }
    }

    /**
     * Only logs the outcome; a failed consume is neither retried nor reported to callers.
     */
    private class ConsumePurchaseListener(private val purchase: Purchase) :
        ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            if (billingResult.responseCode !=
                BillingClient.BillingResponseCode.OK
            ) {
                PurchaseLogger.logDebug("handleConsumablePurchasesAsync fail:${billingResult.debugMessage}")
            } else {
                PurchaseLogger.logDebug("handleConsumablePurchasesAsync OK[${purchase.skus}](${purchase.orderId})")
            }
        }
    }

    /**
     * Sends one async consume per purchase, and an empty list sends none.
     */
    fun handleConsumablePurchases(purchases: List<Purchase>) {
        PurchaseLogger.logDebug("handleConsumablePurchasesAsync called")
        purchases.forEach { purchase: Purchase ->
            PurchaseLogger.logDebug("handleConsumablePurchasesAsync foreach it is $purchase")
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            playStoreBillingClient
                .consumeAsync(
                    consumeParams,
                    ConsumePurchaseListener(purchase)
                )
        }
    }

    /**
     * The BillingResult returned by launchBillingFlow is discarded; the purchase outcome arrives
     * later in onPurchasesUpdated.
     */
    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
        val purchaseParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        playStoreBillingClient.launchBillingFlow(activity, purchaseParams)
    }

    /**
     * Runs on the IO dispatcher. Exceptions thrown while the query is built or started are caught
     * and logged only in debug mode. Results, including those answered from cached details inside
     * SkuDetailsQuery, are posted to subscriptionTracker.purchases.
     */
    private fun querySkuDetails() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The VIP product ids are the app's catalogue (PropertyFactory.getSkuList).
                SkuDetailsQuery(playStoreBillingClient, PropertyFactory.getInstance().skuList.toSet(),
                    object : SkuDetailsQuery.SkuDetailsCallback {
                        override fun onSkuDetailsResult(skuDetails: List<SkuDetails>) {
                            PurchaseManager.subscriptionTracker.purchases.postValue(skuDetails)
                        }
                    }).query()
            } catch (e: Exception) {
                if (PurchaseManager.isDebugMode)
                    Log.e("PurchaseAgent::", "BillingRepository.querySkuDetailsAsync: ", e)
            }
        }

    }
}
