/*
 * Row kinds for the channel list; the adapter uses their ordinals as view types.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.expand;

public enum ViewType {
    PARENT, DINK, CHILD
}
