package app.purchase.entitlement

import network.e_2
import network.g0
import network.z
import java.io.IOException

class CacheControlInterceptor : z {
    private val entitlementUrlMatcher by lazy { EntitlementUrlMatcher() }

    @Throws(IOException::class)
    override fun a(chain: z.a): g0 {
        val response = chain.a(chain.n())
        // Responses for URLs that EntitlementUrlMatcher rejects are returned untouched.
        if (!entitlementUrlMatcher.matches(chain.n().k().toString())) {
            return response
        }

        val hasCacheHeader = response.X()
        return if (hasCacheHeader) {
            val cacheControlStr = e_2.a().maxAgeHeader()
            response.q0()
                .r("Pragma")
                .j("Cache-Control", cacheControlStr)
                .c()
        } else {
            response
        }
    }
}
