/*
 * Retrofit endpoints relative to the base URL: entitlements are fetched with a Cache-Control
 * header chosen by the caller, and receipts are posted as a prebuilt request body.
 */
package app.network

import com.synerix.android.purchase.data.EntitlementsData
import com.synerix.android.purchase.data.ReceiptData
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiService {

    @GET("entitlements")
    fun getEntitlements(@Header("Cache-Control") cacheControl: String): Call<EntitlementsData>


    @POST("receipts")
    fun postReceipts(@Body body: RequestBody): Call<ReceiptData>

}
