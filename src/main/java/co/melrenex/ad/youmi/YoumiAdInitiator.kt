/*
 * Sets up the youmi_ad platform. init runs the base setup and then starts the SDK with appAdId and
 * appAdSecret. The splash and interstitial builders check only the app ID before building. Native
 * and native interstitial requests return null, so this platform supplies neither.
 */
package co.melrenex.ad.youmi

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

/**
 * 网盟：有米
 */
@Keep
class YoumiAdInitiator : BaseAdConstructor() {

    override val adPlatformName: String
        get() = "youmi_ad"

    override fun init(context: Context, bundle: Bundle) {
        // The base setup runs first, before the SDK call below reads appAdId and appAdSecret.
        super.init(context, bundle)
        // The start message is logged only when AdProvider reports it is initialized; the SDK call
        // runs either way.
        if (AdProvider.isInitialized) {
            AdLogger.log(this@YoumiAdInitiator, "YoumiAdInitiator init start")
        }
        //初始化广告SDK
        cx.sd.wea.a_2.a(context).a(appAdId, appAdSecret, true)
    }

    override fun buildSplashAd(index: Int, bundle: Bundle?): SplashAd? {
        //只需校验应用 ID，广告位 ID 不是必需的
        parametersValidityCheck("ad_app_id")
        return YoumiSplashAd(appAdId, splashAdId, index)
    }

    override fun buildInterstitialAd(index: Int, bundle: Bundle?): InterstitialAd? {
        //只需校验应用 ID，广告位 ID 不是必需的
        parametersValidityCheck("ad_app_id")
        return YoumiInterstitialAd(appAdId, interstitialAdId, index)
    }

    override fun buildNativeAd(index: Int, bundle: Bundle?): NativeAd? {
        // A null result means youmi has no native ad to give.
        return null
    }

    override fun buildNativeInterstitialAd(index: Int, bundle: Bundle?): NativeInterstitialAd? {
        return null
    }
}
