package com.bravidor.speedtestmaster.core;

/**
 * 网络测速监听器
 */
public class DetectSpeedListener implements OnDetectSpeedListener {

    /**
     * Every callback is empty, so a subclass overrides only the events it needs.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(float progress, float mbps) {

    }

    @Override
    public void onResult(float mbps) {

    }

    @Override
    public void onError(ServiceException e) {

    }

}
