/*
 * Receives the outcome of IPCheckTask: a validated IP string, or failure.
 */
package com.bravidor.speedtestmaster.core;

public interface OnCheckIpListener {
    void onIpReceived(String ip);
    void onFailure();
}
