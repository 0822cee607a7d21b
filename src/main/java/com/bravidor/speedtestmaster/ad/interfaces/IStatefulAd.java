/*
 * Ad that also needs the host's pause and resume lifecycle calls.
 */
package com.bravidor.speedtestmaster.ad.interfaces;

public interface IStatefulAd extends IBaseAd {
	void onPause();

	void onResume();
}
