/*
 * Value holder for one purchase: its SKU, order id, purchase time and auto-renew flag.
 */
package app.data

data class PurchaseInfo(
    val sku: String,
    val orderId: String,
    val purchaseTime: Long,
    val isAutoRenewing: Boolean
)
