/*
 * Full-screen ad type that AdMobFullscreenAd implements; it declares no methods.
 */
package com.bravidor.speedtestmaster.ad;

public interface FullscreenAd {
}
