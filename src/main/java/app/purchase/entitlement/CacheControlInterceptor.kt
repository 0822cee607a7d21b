package app.purchase.entitlement

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class CacheControlInterceptor : Interceptor {
    private val entitlementUrlMatcher by lazy { EntitlementUrlMatcher() }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // The URL is checked only after the call returns, so every request is still sent.
        if (!entitlementUrlMatcher.matches(chain.request().url.toString())) {
            return response
        }

        val hasCacheHeader = response.isSuccessful
        return if (hasCacheHeader) {
            val cacheControlStr = CacheControl.Builder().maxAgeHeader()
            response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", cacheControlStr)
                .build()
        } else {
            response
        }
    }
}
