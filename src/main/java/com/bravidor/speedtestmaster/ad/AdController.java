/*
 * Base type for ad controllers. The three show variants throw an Error unless a subclass overrides
 * them. isLoaded reports false, and the lifecycle, listener and request hooks do nothing by
 * default.
 */
package com.bravidor.speedtestmaster.ad;

import android.view.View;
import android.view.ViewGroup;

import com.bravidor.speedtestmaster.ad.listener.AdListener;

/**
 * @desc 广告控制对象的基类，展示方法由子类实现
 */
public class AdController {

    /**
     * Throws java.lang.Error rather than an Exception, so a catch (Exception) block around a call
     * will not stop it.
     */
    public boolean show() {
        throw new Error("must upper layer implementation");
    }

    public boolean showInContainer(ViewGroup container, int layoutResId) {
        throw new Error("must upper layer implementation");
    }

    public boolean showWithView(ViewGroup container, int layoutResId, View closeView) {
        throw new Error("must upper layer implementation");
    }

    public boolean isLoaded() {
        return false;
    }


    public void destroy() {
    }

    public void resume() {

    }

    public void pause() {

    }

    /**
     * 设置广告的回调
     */
    public void setAdListener(AdListener listener) {
    }

    public void requestAd() {

    }
}
