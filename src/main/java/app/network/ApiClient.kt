/*
 * Builds the Retrofit ApiService used by the entitlement and receipt calls. Each createApi call
 * makes a new OkHttp client with an on-disk response cache, timeouts, a header-adding interceptor
 * and a cache-control network interceptor. It then binds that client to the configured base URL
 * with Gson conversion. RequestInterceptor reads user and app information from PurchaseAgent on
 * every request.
 */
package app.network

import app.purchase.PurchaseManager as PurchaseAgent
import app.purchase.entitlement.CacheControlInterceptor
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClient {

    private val gson = Gson()

    private fun getBaseUrl(): String {
        return PurchaseAgent.config.baseUrl
    }

    internal fun createApi(): ApiService {
        val cacheDir = PurchaseAgent.application.externalCacheDir
        // The cache folder sits under the app's external cache directory and is created on first
        // use.
        val cacheDirPath = File(cacheDir, "purchase_cache")
        if (!cacheDirPath.exists()) {
            cacheDirPath.mkdirs()
        }
        val builder = OkHttpClient.Builder()
        // The cache is 50 MiB: 1024 × 1024 × 50 = 52,428,800 bytes.
        builder.cache(Cache(cacheDirPath, 1024L * 1024 * 50))
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        builder.addInterceptor(RequestInterceptor())
        // As a network interceptor it runs only on requests that reach the server, not on answers
        // served from the cache.
        builder.addNetworkInterceptor(CacheControlInterceptor())
        if (PurchaseAgent.isDebugMode) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // Added after RequestInterceptor, so the logged request already carries its headers.
            // BODY level logs full request and response bodies, and it is added only in debug
            // mode.
            builder.addInterceptor(loggingInterceptor)
        }
        val httpClient = builder.build()
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.client(httpClient)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
        // Retrofit rejects a base URL whose path does not end in a slash, so the configured value
        // must end in one.
        return retrofitBuilder.baseUrl(getBaseUrl()).build().create(ApiService::class.java)
    }

    private class RequestInterceptor: Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val purchaseState = PurchaseAgent.userIdManager
            val appVersionCode = PurchaseAgent.appInfo.appVercode
            val requestBuilder = chain.request().newBuilder()
            // Headers are added to every outgoing call, with values read at request time, so a
            // changed user id applies from the next request.
            requestBuilder.addHeader(Headers.HEADER_USER_ID, purchaseState.userId)
            requestBuilder.addHeader(Headers.HEADER_APP_VERSION, appVersionCode.toString())
            requestBuilder.addHeader(Headers.HEADER_APP_VERSION_NAME, PurchaseAgent.appInfo.appVer)
            requestBuilder.addHeader(Headers.HEADER_ENTITLEMENT_SHARED_SECRET, PurchaseAgent.entitlementShareSecretKey)
            return chain.proceed(requestBuilder.build())
        }
    }
}
