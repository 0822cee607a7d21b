/*
 * Connects the Du ad SDK to the ad framework. Init runs the base setup, then hands DuAdNetwork a
 * JSON config. That config is read from an asset when one is bundled, or otherwise built from
 * nativeAdId. Each builder runs the "ad_app_id" parameter check before creating an ad from
 * appAdId, the placement id and the index.
 */
package co.melrenex.ad.libaddu

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep

import co.melrenex.ad.base.AdHelper
import co.melrenex.ad.base.AdProvider
import co.melrenex.ad.base.BaseAdConstructor
import co.melrenex.ad.base.interfaces.InterstitialAd
import co.melrenex.ad.base.interfaces.NativeAd
import co.melrenex.ad.base.interfaces.SplashAd

import com.duapps.ad.base.DuAdNetwork

import java.util.Locale

@Keep
class DuAdInitiator: BaseAdConstructor() {
    override val adPlatformName: String
        get() = "du_ad"

    override fun init(context: Context, bundle: Bundle) {
        super.init(context, bundle)
        // The SDK is given the application-wide context rather than the context passed in.
        DuAdNetwork.init(context.applicationContext, getDuAdConfigJson(context))
    }

    override fun buildSplashAd(index: Int, bundle: Bundle?): SplashAd? {
        parametersValidityCheck("ad_app_id")
        return DuSplashAd(appAdId, splashAdId, index)
    }


    override fun buildInterstitialAd(index: Int, bundle: Bundle?): InterstitialAd? {
        parametersValidityCheck("ad_app_id")
        return DuInterstitialAd(appAdId, interstitialAdId, index)
    }

    override fun buildNativeAd(index: Int, bundle: Bundle?): NativeAd? {
        parametersValidityCheck("ad_app_id")
        return DuNativeAd(appAdId, nativeAdId, index)
    }

    /**
     * Returns the asset's text when the asset is present and readable, and otherwise a generated
     * one-entry native config. Because of that fallback it returns a non-null string in practice.
     */
    private fun getDuAdConfigJson(context: Context): String? {
        var json: String? = null
        try {
            // An empty path lists the asset root, and the name is matched case-insensitively. A
            // null listing counts as no config file.
            val includeDuAdConfig: Boolean = context.assets.list("")?.any { it.equals(DU_AD_CONFIG_JSON, true) } ?: false
            if (includeDuAdConfig) {
                json = AdHelper.read(context.assets.open(DU_AD_CONFIG_JSON))
            }
        } catch (e: Exception) {
            // Once AdProvider reports it is initialized, errors while reading the asset propagate
            // out of init. Before that, they are only printed and the fallback below is used.
            if (AdProvider.isInitialized) {
                throw e
            } else {
                e.printStackTrace()
            }
        }
        if (null == json) {
            // For example, a nativeAdId of "abc" gives {"native":[{"pid":"abc"}]}, laid out with
            // tabs and newlines.
            json = String.format(Locale.ENGLISH, DU_JSON_FORMAT, nativeAdId)
        }
        return json
    }

    companion object {
        const val DU_AD_CONFIG_JSON = "du_ad_config.json"
        const val DU_JSON_FORMAT = "{\n" +
                "\t\"native\":[\n" +
                "\t\t{\n" +
                "\t\t\t\"pid\":\"%s\"\n" +
                "\t\t}\n" +
                "\t]\n" +
                "}"
    }

}
