/*
 * Connectivity values carried by ConnectionStateEvent: no network, Wi-Fi, mobile, or not yet
 * known.
 */
package com.bravidor.speedtestmaster.toolbox.base;

public enum NetworkState {
    NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE, UNKNOWN;
}
