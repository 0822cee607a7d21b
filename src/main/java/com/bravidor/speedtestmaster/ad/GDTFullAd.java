/*
 * Class in the ad package with no fields or methods.
 */
package com.bravidor.speedtestmaster.ad;

public class GDTFullAd {
}
