package com.bravidor.speedtestmaster.utils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
