/*
 * Builds splash, interstitial and native ads for the gdt_ad platform from the app ID and slot IDs
 * held by BaseAdConstructor. Before each build, parametersValidityCheck is called with that ad
 * type's keys. Each ad gets the caller's index, and the bundle is not used.
 */
package co.melrenex.ad.libgdt

import android.os.Bundle
import androidx.annotation.Keep

import co.melrenex.ad.base.BaseAdConstructor
import co.melrenex.ad.base.interfaces.InterstitialAd
import co.melrenex.ad.base.interfaces.NativeAd
import co.melrenex.ad.base.interfaces.SplashAd

/**
 * 网盟：广点通
 */
@Keep
class GdtAdInitiator : BaseAdConstructor() {

    override val adPlatformName: String
        get() = "gdt_ad"

    override fun isNeedVerifyAppId(): Boolean {
        return true
    }

    override fun buildSplashAd(index: Int, bundle: Bundle?): SplashAd? {
        // Both the app ID and this slot's ID are checked, whereas the youmi builders check only
        // the app ID.
        parametersValidityCheck("ad_app_id", "splash_ad_id")
        return GdtSplashAd(appAdId, splashAdId, index)
    }

    override fun buildInterstitialAd(index: Int, bundle: Bundle?): InterstitialAd? {
        parametersValidityCheck("ad_app_id", "interstitial_ad_id")
        return GdtInterstitialAd(appAdId, interstitialAdId, index)
    }

    override fun buildNativeAd(index: Int, bundle: Bundle?): NativeAd? {
        parametersValidityCheck("ad_app_id", "native_ad_id")
        return GdtNativeAd(appAdId, nativeAdId, index)
    }

}
