/*
 * Declares the single start() entry point that SpeedSampler implements.
 */
package com.bravidor.speedtestmaster.core;

public interface Startable {
    void start();
}
