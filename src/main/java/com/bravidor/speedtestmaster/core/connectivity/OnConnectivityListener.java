/*
 * Callback for a successful connectivity probe, given its response time in milliseconds.
 */
package com.bravidor.speedtestmaster.core.connectivity;

public interface OnConnectivityListener {
    void onCompletion(Long responseTime);
}
