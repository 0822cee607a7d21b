/*
 * Connects AdMob to the ad framework. Init does only the base setup plus a log line. The splash,
 * interstitial and native builders run the "ad_app_id" parameter check before creating an ad from
 * appAdId, a placement id and the index.
 */
package co.melrenex.ad.libadmob

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep

import co.melrenex.ad.base.AdLogger
import co.melrenex.ad.base.AdProvider
import co.melrenex.ad.base.BaseAdConstructor
import co.melrenex.ad.base.interfaces.InterstitialAd
import co.melrenex.ad.base.interfaces.NativeAd
import co.melrenex.ad.base.interfaces.NativeInterstitialAd
import co.melrenex.ad.base.interfaces.SplashAd

@Keep
class AdmobAdInitiator: BaseAdConstructor() {
    override val adPlatformName: String
        get() = "admob_ad"

    override fun init(context: Context, bundle: Bundle) {
        super.init(context, bundle)
        // The log line is written only when AdProvider reports it is initialized.
        if (AdProvider.isInitialized) AdLogger.log(this, "AdmobAdInitiator init start")
    }

    override fun buildSplashAd(index: Int, bundle: Bundle?): SplashAd? {
        parametersValidityCheck("ad_app_id")
        return AdmobSplashAd(appAdId, splashAdId, index)
    }


    override fun buildInterstitialAd(index: Int, bundle: Bundle?): InterstitialAd? {
        parametersValidityCheck("ad_app_id")
        return AdmobInterstitialAd(appAdId, interstitialAdId, index)
    }

    override fun buildNativeAd(index: Int, bundle: Bundle?): NativeAd? {
        parametersValidityCheck("ad_app_id")
        return AdmobNativeAd(appAdId, nativeAdId, index)
    }

    /**
     * Unlike the other three builders, no "ad_app_id" check runs here.
     */
    override fun buildNativeInterstitialAd(index: Int, bundle: Bundle?): NativeInterstitialAd? {
        // The ad is created with nativeAdId, and then splashAdId and nativeAdId are appended to
        // its placementIds in that order. As a result, nativeAdId appears both as the constructor
        // argument and in the list.
        return AdmobNativeInterstitialAd(appAdId, nativeAdId, index).apply {
            placementIds.add(splashAdId)
            placementIds.add(nativeAdId)
        }
    }
}
