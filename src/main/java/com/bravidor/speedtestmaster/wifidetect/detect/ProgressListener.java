package com.bravidor.speedtestmaster.wifidetect.detect;

/**
 * Progress callback: onProgress carries a percent and onFinished marks the end.
 */
public interface ProgressListener {
    void onProgress(int percent);
    void onFinished();
}
