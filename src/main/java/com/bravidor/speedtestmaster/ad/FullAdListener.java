/*
 * Listener interface for full-screen ads; it declares no methods.
 */
package com.bravidor.speedtestmaster.ad;

public interface FullAdListener {
}
