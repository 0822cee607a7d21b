package com.bravidor.speedtest.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a tester's calls, made on its own threads, to the listener on the main thread.
 */
public class SpeedListenerAdapter implements SpeedListener {
    private final SpeedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SpeedListenerAdapter(SpeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(int percent, int bytesPerSecond) {
        main.post(() -> listener.onProgress(percent, bytesPerSecond));
    }

    @Override
    public void onFinish(int bytesPerSecond) {
        main.post(() -> listener.onFinish(bytesPerSecond));
    }

    @Override
    public void onError() {
        main.post(listener::onError);
    }
}
