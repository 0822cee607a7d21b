/*
 * Implements FullscreenAd; neither declares any members.
 */
package com.bravidor.speedtestmaster.ad;

public class AdMobFullscreenAd implements FullscreenAd {
}
