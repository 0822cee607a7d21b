package app.listener

import com.android.billingclient.api.k_2

/**
 * Extends k_2, so an implementer must also provide the members k_2 declares.
 */
interface PurchaseListener: k_2 {
    //订阅成功
    fun onPurchaseSuccess(sku: String, restore: Boolean)
}
