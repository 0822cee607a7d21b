/*
 * Maps an RSSI value to a gauge angle between 0 and 270 degrees, through one lazily created shared
 * instance.
 */
package com.bravidor.speedtestmaster.toolbox.signal.util;

/**
 * rssi单位的数据转为角度
 */

public class RssiAngleConverter {
    private static RssiAngleConverter instance;

    private RssiAngleConverter() {
    }

    public static RssiAngleConverter getInstance() {
        if (instance == null) {
            instance = new RssiAngleConverter();
        }
        return instance;
    }

    /**
     * Each 10 dB band from -80 to 0 spans 33.75 degrees (10 × 3.375) and starts where the previous
     * one ends, e.g. -65 gives (−65 + 70) × 3.375 + 33.75 = 50.625. Values at or below -80 give 0,
     * including -80 itself, and values above 0 give 270.
     */
    public float toAngle(float rssi) {
        if (rssi > -80 && rssi <= -70) {
            return (rssi + 80) * 3.375f;
        } else if (rssi > -70 && rssi <= -60) {
            return (rssi + 70) * 3.375f + 33.75f;
        } else if (rssi > -60 && rssi <= -50) {
            return (rssi + 60) * 3.375f + 67.5f;
        } else if (rssi > -50 && rssi <= -40) {
            return (rssi + 50) * 3.375f + 101.25f;
        } else if (rssi > -40 && rssi <= -30) {
            return (rssi + 40) * 3.375f + 135f;
        } else if (rssi > -30 && rssi <= -20) {
            return (rssi + 30) * 3.375f + 168.75f;
        } else if (rssi > -20 && rssi <= -10) {
            return (rssi + 20) * 3.375f + 202.5f;
        } else if (rssi > -10 && rssi <= 0) {
            return (rssi + 10) * 3.375f + 236.25f;
        } else if (rssi > 0) {
            return 270;
        }
        return 0;
    }
}
