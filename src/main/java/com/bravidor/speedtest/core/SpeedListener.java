package com.bravidor.speedtest.core;

/**
 * Hears a download or upload test: its progress in percent with the current speed, then the
 * average speed or an error. Speeds are in bytes per second.
 */
public interface SpeedListener {
    void onProgress(int percent, int bytesPerSecond);

    void onFinish(int bytesPerSecond);

    void onError();
}
