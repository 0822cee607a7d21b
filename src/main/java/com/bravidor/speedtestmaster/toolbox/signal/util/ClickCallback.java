/*
 * Callback with no arguments, run when a click happens; nothing about the click is passed along.
 */
package com.bravidor.speedtestmaster.toolbox.signal.util;

public interface ClickCallback {
    void onClick();
}
