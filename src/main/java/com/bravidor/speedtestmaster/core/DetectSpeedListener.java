/*
 * Implements every OnDetectSpeedListener callback with an empty body, so each event it receives is
 * ignored. A subclass can override individual callbacks.
 */
package com.bravidor.speedtestmaster.core;

import java.util.List;

/**
 * 网络测速监听器
 */
public class DetectSpeedListener implements OnDetectSpeedListener {

    @Override
    public void onCancelled() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(float progress, long speed) {

    }

    @Override
    public void onFinished(long speed, List<Long> speeds) {

    }

    @Override
    public void onError(ServiceException e) {

    }

}
