/*
 * No-argument callback that WifiSignalOperationView fires when its record button is clicked.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.test;

public interface OnRecordClickListener {
    void onClick();
}
