package app.purchase.entitlement

import okhttp3.CacheControl
import java.util.concurrent.TimeUnit

/**
 * Passes 360 days to maxAge, then renders the built header as a string.
 */
fun CacheControl.Builder.maxAgeHeader(): String {
    maxAge(360, TimeUnit.DAYS)
    return build().toString()
}

fun CacheControl.Builder.noCacheHeader(): String {
    noCache()
    return build().toString()
}
