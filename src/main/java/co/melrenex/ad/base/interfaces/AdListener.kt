package co.melrenex.ad.base.interfaces

/**
 * Listener an app attaches to a place's ad through AdProvider.AdBuilder.
 */
interface AdListener
