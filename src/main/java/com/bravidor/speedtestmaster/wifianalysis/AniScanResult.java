/*
 * Holds the per-SSID state the channel chart animates; -101 marks a frequency or color not yet
 * set, and a level of -100 is the floor that new and missing networks sit at.
 */
package com.bravidor.speedtestmaster.wifianalysis;

public class AniScanResult
{
	public int endFrequency = -101;
	public int paintColor = -101;
	public int shadowColor = -101;
	public int startFrequency = -101;
	public String ssid;
	public float startLevel = -100.0F;
	public float endLevel = -100.0F;
	public boolean exist = true;

	@Override
	public String toString()
	{
		return "[ssid=" + this.ssid + ",startFrequency=" + this.startFrequency + ",endFrequency=" + this.endFrequency + ",startLevel=" + this.startLevel + ",endLevel=" + this.endLevel + ",paintColor=" + this.paintColor + ",shadowColor=" + this.shadowColor + ",exist=" + this.exist + "]";
	}
}
