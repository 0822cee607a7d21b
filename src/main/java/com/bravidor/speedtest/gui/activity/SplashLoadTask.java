package com.bravidor.speedtest.gui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * The splash's start-up: reads the network state and keeps the splash up for at least
 * SHOW_TIME_MIN, then opens the main screen in its place.
 */
public class SplashLoadTask extends AsyncTask<Void, Void, Integer> {
    static final long SHOW_TIME_MIN = 800;
    private final SplashActivity activity;

    public SplashLoadTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        long start = SystemClock.elapsedRealtime();
        int state = ServiceLocator.getInstance().getNetworkState();
        long left = SHOW_TIME_MIN - (SystemClock.elapsedRealtime() - start);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return state;
    }

    @Override
    protected void onPostExecute(Integer networkState) {
        if (!activity.isFinishing()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
