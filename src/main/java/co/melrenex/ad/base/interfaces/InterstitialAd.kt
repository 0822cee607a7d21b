/*
 * A marker type for interstitial ads that adds nothing to AdInstance's members.
 */
package co.melrenex.ad.base.interfaces

interface InterstitialAd : AdInstance
