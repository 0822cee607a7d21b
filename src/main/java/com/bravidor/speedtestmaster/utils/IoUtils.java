package com.bravidor.speedtestmaster.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    /**
     * Copies the stream into the app's private file of that name, replacing it, and closes the
     * stream.
     */
    public static void saveToFile(Context context, InputStream in, String fileName) throws IOException {
        try (InputStream input = in; OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
