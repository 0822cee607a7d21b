// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf): network traces are neither recorded nor sent.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    /** Runs the call, untraced. */
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
