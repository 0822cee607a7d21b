/*
 * A marker type for splash ads, with AdInstance's members and no others.
 */
package co.melrenex.ad.base.interfaces

interface SplashAd : AdInstance
