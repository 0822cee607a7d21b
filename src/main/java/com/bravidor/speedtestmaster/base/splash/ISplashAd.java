package com.bravidor.speedtestmaster.base.splash;

import android.view.View;
import android.view.ViewGroup;

import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;

/**
 * A splash ad shows into a container and takes the view that skips it.
 */
public interface ISplashAd extends IBaseAd {
    boolean show(ViewGroup container, int layoutId, View skipView);
}
