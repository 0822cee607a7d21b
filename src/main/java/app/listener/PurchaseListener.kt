package app.listener

import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Extends PurchasesUpdatedListener, so an implementer must also provide onPurchasesUpdated.
 */
interface PurchaseListener: PurchasesUpdatedListener {
    //订阅成功
    fun onPurchaseSuccess(sku: String, restore: Boolean)
}
