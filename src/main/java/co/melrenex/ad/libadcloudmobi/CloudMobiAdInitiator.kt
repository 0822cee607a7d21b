/*
 * Connects the CloudMobi SDK to the ad framework. Init runs the base setup and then starts
 * CTService with appAdId. Each builder runs the "ad_app_id" parameter check before creating an ad
 * object from appAdId, the matching placement id and the index.
 */
package co.melrenex.ad.libadcloudmobi

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep

import co.melrenex.ad.base.BaseAdConstructor
import co.melrenex.ad.base.interfaces.InterstitialAd
import co.melrenex.ad.base.interfaces.NativeAd
import co.melrenex.ad.base.interfaces.SplashAd

import com.cloudtech.ads.core.CTService

@Keep
class CloudMobiAdInitiator: BaseAdConstructor() {
    override val adPlatformName: String
        get() = "cloudmobi_ad"

    override fun init(context: Context, bundle: Bundle) {
        // The base init runs before the SDK call, so CTService receives appAdId as it stands after
        // base setup.
        super.init(context, bundle)
        CTService.init(context, appAdId)
    }

    override fun buildSplashAd(index: Int, bundle: Bundle?): SplashAd? {
        parametersValidityCheck("ad_app_id")
        // All three ad types share appAdId; only the placement id passed alongside it differs.
        return CloudMobiSplashAd(appAdId, splashAdId, index)
    }

    override fun buildInterstitialAd(index: Int, bundle: Bundle?): InterstitialAd? {
        parametersValidityCheck("ad_app_id")
        return CloudMobiInterstitialAd(appAdId, interstitialAdId, index)
    }

    override fun buildNativeAd(index: Int, bundle: Bundle?): NativeAd? {
        parametersValidityCheck("ad_app_id")
        return CloudMobiNativeAd(appAdId, nativeAdId, index)
    }
}
