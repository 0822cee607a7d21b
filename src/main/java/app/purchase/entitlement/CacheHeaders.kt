package app.purchase.entitlement

import network.e_2
import java.util.concurrent.TimeUnit

/**
 * Passes 360 days to c, then renders the builder as a string.
 */
fun e_2.a.maxAgeHeader(): String {
    c(360, TimeUnit.DAYS)
    return a().toString()
}

fun e_2.a.noCacheHeader(): String {
    e()
    return a().toString()
}
