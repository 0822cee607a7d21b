/*
 * Connects Facebook ads to the ad framework. Init records whether the Facebook app is installed,
 * and isReady reports that flag, so readiness stays false until init has run. The builders create
 * ads directly from appAdId, the placement id and the index, with no parameter check, and they
 * never return null.
 */
package co.melrenex.ad.libadfacebook

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep

import co.melrenex.ad.base.AdHelper
import co.melrenex.ad.base.BaseAdConstructor
import co.melrenex.ad.base.interfaces.InterstitialAd
import co.melrenex.ad.base.interfaces.NativeAd
import co.melrenex.ad.base.interfaces.SplashAd

@Keep
class FacebookAdInitiator: BaseAdConstructor() {
    override val adPlatformName: String
        get() = "facebook_ad"

    /**
     * Public and writable. It stays false until init sets it.
     */
    var isFacebookInstalled: Boolean = false

    override fun init(context: Context, bundle: Bundle) {
        super.init(context, bundle)
        isFacebookInstalled = AdHelper.isFacebookInstalled(context)
    }

    override fun isReady(): Boolean {
        return isFacebookInstalled
    }

    override fun buildSplashAd(index: Int, bundle: Bundle?): SplashAd = FacebookSplashAd(appAdId, splashAdId, index)

    override fun buildInterstitialAd(index: Int, bundle: Bundle?): InterstitialAd = FacebookInterstitialAd(appAdId, interstitialAdId, index)

    override fun buildNativeAd(index: Int, bundle: Bundle?): NativeAd = FacebookNativeAd(appAdId, nativeAdId, index)

}
