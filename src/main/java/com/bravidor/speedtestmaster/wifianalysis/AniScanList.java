/*
 * Keeps one animation entry per SSID, matched case-insensitively, for the channel chart, and edits
 * itself in place since cachedResults is just this list. A scan cycle calls updateResult for each
 * result, then markMissing, then draws, then removeMissing. markMissing sets endLevel to -100 on
 * entries absent from the scan, and removeMissing drops every entry whose endLevel is still -100.
 */
package com.bravidor.speedtestmaster.wifianalysis;

import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AniScanList
		extends ArrayList<AniScanResult>
{
	private final AniScanList cachedResults = this;

	public void updateResult(ScanResult result)
	{
		// indexOfSsid returns -1 for a null or empty SSID, so such results are appended rather
		// than merged.
		int index = indexOfSsid(result.SSID);
		if (index >= 0 && index < cachedResults.size())
		{
			AniScanResult aniResult = cachedResults.get(index);
			// The old target becomes the start, so the curve animates from the previous scan's
			// level to the new one.
			aniResult.startLevel = aniResult.endLevel;
			aniResult.endLevel = result.level;
			aniResult.startFrequency = result.frequency;
			cachedResults.set(index, aniResult);
		}
		else
		{
			AniScanResult aniResult = new AniScanResult();
			aniResult.ssid = result.SSID;
			aniResult.startLevel = -100.0F;
			aniResult.endLevel = result.level;
			aniResult.startFrequency = result.frequency;
			cachedResults.add(aniResult);
		}
	}

	public void markMissing(List<ScanResult> results)
	{
		for (int i = 0; i < cachedResults.size(); i++)
		{
			AniScanResult scanResult = cachedResults.get(i);
			// findMatch also returns null when a comparison throws, such as for an entry with a
			// null ssid, so that entry counts as missing.
			if (findMatch(scanResult, results) == null)
			{
				scanResult.endLevel = -100.0F;
				cachedResults.set(i, scanResult);
			}
		}
	}

	private int indexOfSsid(String ssid)
	{
		if (TextUtils.isEmpty(ssid)) {
			return -1;
		}
		if (cachedResults.size() <= 0) {
			return -1;
		}
		for (int i = 0; i < cachedResults.size(); i++) {
			if (ssid.equalsIgnoreCase(cachedResults.get(i).ssid)) {
				return i;
			}
		}
		return -1;
	}

	private Pair<Integer, Integer> findMatch(AniScanResult scanResult, List<ScanResult> results)
	{
		try
		{
			for (int i = 0; i < results.size(); i++) {
				if (scanResult.ssid.equalsIgnoreCase(results.get(i).SSID)) {
					return new Pair(Integer.valueOf(i), Integer.valueOf(results.get(i).level));
				}
			}
		}
		catch (Exception e) {}
		return null;
	}

	public void removeMissing()
	{
		List<Integer> missingIndexes = new ArrayList();
		int i = 0;
		while (i < cachedResults.size())
		{
			// Exact float comparison holds because -100.0F is assigned directly, never computed.
			if (cachedResults.get(i).endLevel == -100.0F) {
				missingIndexes.add(Integer.valueOf(i));
			}
			i++;
		}
		if (missingIndexes.size() > 0)
		{
			// Remove from the highest index down so earlier indices stay valid
			int j = missingIndexes.size() - 1;
			while (j >= 0)
			{
				int index = missingIndexes.get(j).intValue();
				if (index < cachedResults.size()) {
					cachedResults.remove(index);
				}
				j--;
			}
			missingIndexes.clear();
		}
	}

}
