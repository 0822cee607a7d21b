// Stand-in for Firebase Performance Monitoring's URL connection wrapper (com.google.firebase:firebase-perf): the connection is returned as is, unmeasured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
