/*
 * A marker type for native interstitial ads that only has AdInstance's members.
 */
package co.melrenex.ad.base.interfaces

interface NativeInterstitialAd : AdInstance
