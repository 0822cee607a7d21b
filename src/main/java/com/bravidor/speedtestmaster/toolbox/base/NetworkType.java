/*
 * Connection states carried by ConnectionStateEvent and dispatched in BaseToolFragment.
 */
package com.bravidor.speedtestmaster.toolbox.base;

public enum NetworkType {
    NETWORK_NONE,
    NETWORK_WIFI,
    NETWORK_MOBILE;
}
