/*
 * The keys a channel list can be sorted by: name, signal or channel.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.sort;

public enum SortType {
    SSID, SIGNAL, CHANNEL
}
