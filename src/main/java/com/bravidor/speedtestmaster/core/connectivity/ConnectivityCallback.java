/*
 * Delivers the shortest successful probe time in milliseconds, or -1 when none.
 */
package com.bravidor.speedtestmaster.core.connectivity;

public interface ConnectivityCallback {

    // 当resultCode == 204 时才算
    void onResult(Long latency);
}
