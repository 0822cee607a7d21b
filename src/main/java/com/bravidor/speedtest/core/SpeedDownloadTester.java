/*
 * Each call to transfer opens one GET connection to PATH through SpeedTester.open. It reads the
 * response in 16 KiB chunks and adds each chunk's size to the shared counter as it arrives.
 */
package com.bravidor.speedtest.core;

import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Measures the download speed: reads a large file from the test server.
 */
public class SpeedDownloadTester extends SpeedTester {
    static final String PATH = "/download/random4000x4000.jpg";

    public SpeedDownloadTester(Context context, int networkType) {
        super(context, networkType);
    }

    @Override
    void transfer(AtomicLong bytes, long deadline) throws IOException {
        HttpURLConnection connection = open(PATH);
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[16384];
            int n;
            // Reading ends at the deadline, on stop, or at the end of the stream. After the end of
            // the stream, SpeedTester's worker calls transfer again on a new connection if time
            // remains.
            while (!stopped && SystemClock.elapsedRealtime() < deadline && (n = in.read(buffer)) > 0) {
                bytes.addAndGet(n);
            }
        } finally {
            connection.disconnect();
        }
    }
}
