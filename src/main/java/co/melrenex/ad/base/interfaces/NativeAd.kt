/*
 * A marker type for native ads that adds nothing beyond AdInstance's members.
 */
package co.melrenex.ad.base.interfaces

interface NativeAd : AdInstance
