package com.bravidor.speedtestmaster.wifidetect.detect;

/**
 * Scan callback: onScanStarted marks a scan's start and onScanCompleted its end, with the number
 * of devices found.
 */
public interface ProgressListener {
    void onScanCompleted(int deviceCount);
    void onScanStarted();
}
