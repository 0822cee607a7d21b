/*
 * Decides by substring search whether a URL points at the entitlements endpoint of the configured
 * or default billing host.
 */
package app.purchase.entitlement

import java.util.regex.Pattern

class EntitlementUrlMatcher {
    fun matches(url: String): Boolean {
        // The host setting (host.billing.example, PurchaseManager.config) points the backend elsewhere.
        val pattern = System.getProperty("host.billing.example")?.let { Pattern.compile(Pattern.quote(it) + "entitlements") }
            ?: Pattern.compile("https://.*billing.example/entitlements")
        val matcher = pattern.matcher(url)
        // find accepts a match anywhere in the URL, so anything before or after the match is
        // ignored.
        return matcher.find()
    }
}
