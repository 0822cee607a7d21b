/*
 * Declares what an ad platform adapter provides: its platform name, whether its app id needs
 * checking, and builders for splash, interstitial, native and native-interstitial ads.
 */
package co.melrenex.ad.base.interfaces

import android.os.Bundle
import androidx.annotation.Keep
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Keep
interface IAdConstructor : AdConstructorBase {
    val adPlatformName: String
    /**
     * 检测广告供应商接入时,是否需要验证Ad AppId
     */
    fun isNeedVerifyAppId(): Boolean
    /**
     * Each builder takes a position index that defaults to 0 and an optional Bundle that defaults
     * to null, so callers may omit both.
     */
    fun buildSplashAd(index: Int = 0, bundle: Bundle? = null): SplashAd?
    fun buildInterstitialAd(index: Int = 0, bundle: Bundle? = null): InterstitialAd?
    fun buildNativeAd(index: Int = 0, bundle: Bundle? = null): NativeAd?
    fun buildNativeInterstitialAd(index: Int = 0, bundle: Bundle? = null): NativeInterstitialAd?
}
