/*
 * Each call to transfer POSTs one BLOCK_BYTES body made of the 16 KiB random buffer written 64
 * times, and SpeedTester's workers repeat the call until the deadline. The buffer is filled once
 * per tester and reused for every write and every connection.
 */
package com.bravidor.speedtest.core;

import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Measures the upload speed: posts blocks of random bytes to the test server.
 */
public class SpeedUploadTester extends SpeedTester {
    static final String PATH = "/upload";
    static final int BLOCK_BYTES = 1024 * 1024;
    private final byte[] data = new byte[16384];

    public SpeedUploadTester(Context context, int networkType) {
        super(context, networkType);
        new Random().nextBytes(data);
    }

    @Override
    void transfer(AtomicLong bytes, long deadline) throws IOException {
        HttpURLConnection connection = open(PATH);
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Fixed-length streaming sends the body as it is written instead of buffering it all,
            // so counting bytes at write time follows the network.
            connection.setFixedLengthStreamingMode(BLOCK_BYTES);
            try (OutputStream out = connection.getOutputStream()) {
                for (int sent = 0; sent < BLOCK_BYTES; sent += data.length) {
                    if (stopped || SystemClock.elapsedRealtime() >= deadline) {
                        return;
                    }
                    out.write(data);
                    // Bytes count as soon as they are handed to the stream, before the server
                    // acknowledges them.
                    bytes.addAndGet(data.length);
                }
            }
            // Waiting for the server's reply ends this block before the worker starts the next
            // one.
            connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
