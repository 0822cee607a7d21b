/*
 * Speed-test callbacks: start, connect, progress, final speed with samples, error and cancel.
 */
package com.bravidor.speedtestmaster.core;

import java.util.List;

public interface OnDetectSpeedListener {
    void onStart();
    void onConnected();
    void onProgress(float percent, long speed);
    void onFinished(long speed, List<Long> speedDatas);
    void onError(ServiceException sce);
    void onCancelled();
}
