/*
 * Plain mutable record of one ad's state; loaded starts false, and network and adType start as
 * "unknown".
 */
package com.bravidor.speedtestmaster.ad;

public class AdStat {
	public boolean loaded = false;
	public String adPlacement;
	public String network = "unknown";
	public String adType = "unknown";
	
}
