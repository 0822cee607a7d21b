/*
 * Runs a Retrofit call synchronously on the caller's thread. It returns the body on a 2xx
 * response, and null for any other status or any thrown exception, so callers cannot tell a
 * failure from an empty body.
 */
package app.network

import android.util.Log
import app.purchase.PurchaseManager as PurchaseAgent
import retrofit2.Call

fun <T: Call<R>, R> T.executeSync(): R? {
    var result: R? = null
    try {
        val response = execute()
        if (PurchaseAgent.isDebugMode) {
            Log.d("PurchaseAgent::", "executeSync(${this.request().url}): ${response.code()}")
        }
        if (response.isSuccessful) {
            result = response.body()
        }
    } catch (e: Exception) {
        if (PurchaseAgent.isDebugMode) {
            Log.e("PurchaseAgent::", "executeSync error(${this.request().url}): ", e)
        }
    }
    return result
}
