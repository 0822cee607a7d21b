/*
 * Runs a test on one coordinating thread, which starts 2 or 3 worker threads. Each worker calls
 * the subclass's transfer repeatedly until the shared deadline, a stop, or an IOException, and all
 * workers add to one AtomicLong. The coordinator samples that counter every SAMPLE_MS to report
 * progress, then reports the average. Every connection made through open is listed, so that stop
 * and the end of the run can disconnect transfers still in progress. setListener must come before
 * start.
 */
package com.bravidor.speedtest.core;

import android.content.Context;
import android.os.SystemClock;

import com.bravidor.speedtestmaster.core.CommonPreferenceDao;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the download and upload testers share: for TEST_MS, several connections to the chosen
 * test server move data, the speed so far is reported every SAMPLE_MS, then the average. A test
 * that moved nothing is an error; a stopped test reports nothing more.
 */
abstract class SpeedTester {
    static final long TEST_MS = 5000;
    static final long SAMPLE_MS = 250;
    static final int TIMEOUT_MS = 5000;
    private final String server;
    private final int connections;
    /**
     * The list is guarded by its own monitor because workers add to it while stop or run
     * disconnect its connections from other threads.
     */
    private final List<HttpURLConnection> open = new ArrayList<>();
    private SpeedListener listener;
    /**
     * The flag is volatile so that workers, subclass transfer loops and the coordinator all see a
     * stop made from another thread.
     */
    volatile boolean stopped;

    SpeedTester(Context context, int networkType) {
        server = new CommonPreferenceDao(context).getServerUrl();
        // Wi-Fi (2) gets more connections in parallel than a mobile network.
        connections = networkType == 2 ? 3 : 2;
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::run, getClass().getSimpleName()).start();
    }

    public void stop() {
        stopped = true;
        // Disconnecting from the caller's thread makes blocked reads and writes fail with an
        // IOException, which ends the workers.
        closeAll();
    }

    private void closeAll() {
        synchronized (open) {
            for (HttpURLConnection connection : open) {
                connection.disconnect();
            }
        }
    }

    /**
     * Moves data over one connection until the deadline or a stop, adding the bytes moved.
     */
    abstract void transfer(AtomicLong bytes, long deadline) throws IOException;

    HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        synchronized (open) {
            open.add(connection);
        }
        return connection;
    }

    private void run() {
        AtomicLong bytes = new AtomicLong();
        long start = SystemClock.elapsedRealtime();
        // One deadline is shared by the coordinator, every worker and every transfer, so they all
        // end together.
        long deadline = start + TEST_MS;
        List<Thread> workers = new ArrayList<>();
        for (int i = 0; i < connections; i++) {
            Thread worker = new Thread(() -> {
                while (!stopped && SystemClock.elapsedRealtime() < deadline) {
                    try {
                        transfer(bytes, deadline);
                    } catch (IOException e) {
                        // An IOException ends only this worker. The others keep transferring.
                        break;
                    }
                }
            });
            workers.add(worker);
            worker.start();
        }
        long lastTime = start;
        long lastBytes = 0;
        // Sampling also ends once every worker has exited, for example when all of them failed
        // early.
        while (!stopped && SystemClock.elapsedRealtime() < deadline && alive(workers)) {
            try {
                Thread.sleep(SAMPLE_MS);
            } catch (InterruptedException e) {
                break;
            }
            long now = SystemClock.elapsedRealtime();
            long moved = bytes.get();
            // Progress is the elapsed share of TEST_MS: 1250 ms after the start gives 1250 * 100 /
            // 5000 = 25 percent.
            int percent = (int) Math.min(100, (now - start) * 100 / TEST_MS);
            // The speed covers only the bytes since the last sample. For example, 500000 bytes in
            // 250 ms gives 2000000 bytes per second. Math.max(1, ...) avoids a division by zero.
            listener.onProgress(percent, (int) ((moved - lastBytes) * 1000 / Math.max(1, now - lastTime)));
            lastTime = now;
            lastBytes = moved;
        }
        // Leftover connections are disconnected before the result is reported, so workers still
        // blocked in transfer fail and exit.
        closeAll();
        if (stopped) {
            return;
        }
        // Elapsed time is capped at the deadline, so a late wake-up does not lower the average.
        // For example, 10000000 bytes over 5000 ms gives 2000000 bytes per second.
        long elapsed = Math.max(1, Math.min(SystemClock.elapsedRealtime(), deadline) - start);
        // A test that moved no bytes, for example because every connection failed, is reported as
        // an error rather than a speed of 0.
        if (bytes.get() == 0) {
            listener.onError();
        } else {
            listener.onFinish((int) (bytes.get() * 1000 / elapsed));
        }
    }

    private static boolean alive(List<Thread> workers) {
        for (Thread worker : workers) {
            if (worker.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
