/*
 * Callback for a test button click, told whether a test runs.
 */
package com.bravidor.speedtestmaster.toolbox.ping.test;

public interface OnTestClickListener {
    void onClick(boolean status);

}
