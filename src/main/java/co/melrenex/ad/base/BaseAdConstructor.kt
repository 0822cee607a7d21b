/*
 * Stores the config a platform ad constructor needs. init only copies five string ids out of the
 * bundle, and any missing key becomes an empty string. Subclasses call parametersValidityCheck
 * with the key names they need, and it throws IllegalArgumentException for any named id that is
 * blank. By default it reports ready, skips app id checks and builds no native interstitial ad.
 */
package co.melrenex.ad.base

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import co.melrenex.ad.base.interfaces.IAdConstructor
import co.melrenex.ad.base.interfaces.NativeInterstitialAd

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
abstract class BaseAdConstructor : IAdConstructor {
    override fun init(context: Context, bundle: Bundle) {
        setConfig(bundle)
    }

    override fun isReady() = true

    var appAdId = ""
    var splashAdId = ""
    var interstitialAdId = ""
    var nativeAdId = ""
    var appAdSecret = ""
    override fun setConfig(bundle: Bundle) {
        appAdId = bundle.getString("ad_app_id") ?: ""
        appAdSecret = bundle.getString("ad_app_secret") ?: ""
        splashAdId = bundle.getString("splash_ad_id") ?: ""
        nativeAdId = bundle.getString("native_ad_id") ?: ""
        interstitialAdId = bundle.getString("interstitial_ad_id") ?: ""
    }

    override fun isNeedVerifyAppId(): Boolean = false

    /**
     * Tags not listed are ignored. For example, ("splash_ad_id", "ad_app_id") with a blank
     * splashAdId throws "no Ad-splash-id provide". The app id is checked only when
     * isNeedVerifyAppId is overridden to return true.
     */
    fun parametersValidityCheck(vararg paramTags: String) {
        val verifyAppId = this.isNeedVerifyAppId()
        if (verifyAppId && "ad_app_id" in paramTags) {
            require(!this.appAdId.isBlank()) { "no Ad-app-id provide" }
        }
        if ("splash_ad_id" in paramTags) require(!this.splashAdId.isBlank()) { "no Ad-splash-id provide" }

        if ("native_ad_id" in paramTags) require(!this.nativeAdId.isBlank()) { "no Ad-native-id provide" }

        if ("interstitial_ad_id" in paramTags) require(!this.interstitialAdId.isBlank()) { "no Ad-interstitial-id provide" }
    }

    override fun buildNativeInterstitialAd(index: Int, bundle: Bundle?): NativeInterstitialAd? {
        return null
    }
}
