/*
 * Builds calls on ApiService. One helper turns a billing purchase and its SKU details into a JSON
 * receipt post. The other fetches entitlements synchronously with either a cache or a no-cache
 * header.
 */
package app.network

import app.purchase.entitlement.maxAgeHeader
import app.purchase.entitlement.noCacheHeader
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.synerix.android.purchase.data.EntitlementsData
import com.synerix.android.purchase.data.ReceiptData
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Call

fun postReceiptByPurchase(
    api: ApiService, purchase: Purchase, skuDetails: SkuDetails, isRestore: Boolean
): Call<ReceiptData> {
    val body = JSONObject()
    body.put("fetch_token", purchase.purchaseToken)
    body.put("is_restore", isRestore)
    // Only the first SKU is sent. Price is in micros, so a price of 0.99 is sent as 990000.
    body.put("product_id", purchase.skus[0])
    body.put("price", skuDetails.priceAmountMicros)
    body.put("currency", skuDetails.priceCurrencyCode)
    body.put("product_type", skuDetails.type)
    body.put("payment_mode", -1)
    return api.postReceipts(body.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
}

fun queryEntitlements(api: ApiService, fromCache: Boolean): EntitlementsData? {
    // Runs blocking through executeSync, so it must be called off the main thread, and any failure
    // returns null.
    return api.getEntitlements(
        if (fromCache) CacheControl.Builder().maxAgeHeader() else CacheControl.Builder().noCacheHeader()
    ).executeSync()
}
