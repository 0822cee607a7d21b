/*
 * Singleton timer that, once started, posts true to UIRepository's updateAppAd every 10 seconds.
 * Handler message 0 does the post and reschedules itself, and message 1 removes the pending
 * message 0, which ends the loop.
 */
package com.bravidor.speedtestmaster.ad.family;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bravidor.speedtestmaster.base.UIRepository;

public class AdRefreshTimer {
    private boolean started = false;

    /**
     * The Handler constructor without a Looper binds to the Looper of the thread that creates it,
     * which is the thread making the first getInstance call, so that thread must have a Looper.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    //loop
                    if (handler != null) {
                        // Any pending message 0 is removed before re-sending, so at most one tick
                        // is ever queued.
                        handler.removeMessages(0);
                        //贴片广告更新
                        UIRepository.INSTANCE.getUpdateAppAd().postValue(true);
                        //十秒后刷新
                        handler.sendEmptyMessageDelayed(0, 10000L);
                    }
                    break;

                case 1:
                    if (handler != null) {
                        // Only message 0 is removed, so the loop stops after its current tick.
                        handler.removeMessages(0);
                    }
                    break;
                default:
            }
            return true;
        }
    });

    public AdRefreshTimer() {}

    private static class InstanceHolder {
        private static final AdRefreshTimer INSTANCE = new AdRefreshTimer();
    }

    public static AdRefreshTimer getInstance() {
        return AdRefreshTimer.InstanceHolder.INSTANCE;
    }

    public void start() {
        // started is never reset, so start does nothing after its first call, even after message 1
        // has ended the loop.
        if (!started) {
            started = true;
            handler.sendEmptyMessageDelayed(0, 10000L);
        }
    }
}
