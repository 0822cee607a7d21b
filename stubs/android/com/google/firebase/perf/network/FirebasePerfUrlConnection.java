// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf): network traces are neither recorded nor sent.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /** The connection itself, untraced. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
