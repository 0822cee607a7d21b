/*
 * Declares an empty interface used as a marker type for banner views.
 */
package com.bravidor.speedtestmaster.ad;

public interface BannerView
{
}
