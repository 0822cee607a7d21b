/*
 * After start, it runs the test on its own thread with up to PINGS sequential requests to the
 * server read from CommonPreferenceDao at construction. Each request is timed from before the
 * connection opens until its response code arrives. setListener must come before start, because
 * the test thread calls the listener directly without a null check. stop only sets a flag, which
 * is checked between requests and before reporting.
 */
package com.bravidor.speedtest.core;

import android.content.Context;
import android.os.SystemClock;

import com.bravidor.speedtestmaster.core.CommonPreferenceDao;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the latency to the test server: the average time of PINGS small requests. It fails
 * when none is answered; a stopped test reports nothing.
 */
public class LatencyTester {
    static final int PINGS = 5;
    static final String PATH = "/generate_204";
    private final String server;
    private LatencyListener listener;
    private volatile boolean stopped;

    public LatencyTester(Context context) {
        server = new CommonPreferenceDao(context).getServerUrl();
    }

    public void setListener(LatencyListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::run, "LatencyTester").start();
    }

    public void stop() {
        stopped = true;
    }

    private void run() {
        long total = 0;
        int answered = 0;
        // A request already in progress when stop is called runs to its end. The flag is checked
        // again before the next request.
        for (int i = 0; i < PINGS && !stopped; i++) {
            long begin = SystemClock.elapsedRealtime();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(server + PATH).openConnection();
                try {
                    connection.setConnectTimeout(SpeedTester.TIMEOUT_MS);
                    connection.setReadTimeout(SpeedTester.TIMEOUT_MS);
                    connection.getResponseCode();
                } finally {
                    connection.disconnect();
                }
                // Only answered requests add to the total. For example, if three of five requests
                // are answered in 40, 50 and 61 ms, the report is 151 / 3 = 50 ms, because long
                // division truncates.
                total += SystemClock.elapsedRealtime() - begin;
                answered++;
            } catch (IOException e) {
                // not answered: counts as lost
            }
        }
        if (stopped) {
            return;
        }
        if (answered == 0) {
            listener.onLatencyError();
        } else {
            listener.onLatency((int) (total / answered));
        }
    }
}
