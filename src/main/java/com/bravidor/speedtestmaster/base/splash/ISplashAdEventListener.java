package com.bravidor.speedtestmaster.base.splash;

import com.bravidor.speedtestmaster.ad.interfaces.IAdEventListener;

/**
 * A splash ad also reports that it could not be shown.
 */
public interface ISplashAdEventListener extends IAdEventListener {
    void onAdFailed();
}
