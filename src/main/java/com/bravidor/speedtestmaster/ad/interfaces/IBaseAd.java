/*
 * Ad contract: prepare, check readiness, show alone or in a container, forward events, destroy.
 */
package com.bravidor.speedtestmaster.ad.interfaces;

import android.view.ViewGroup;

public interface IBaseAd {

	void setStatus(int status);

	void prepare();

	boolean show();

	boolean show(ViewGroup container, int layoutId);

	boolean isReady();

	void destroy();

	void adEventListener(IAdEventListener adEventListener);

}
