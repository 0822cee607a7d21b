/*
 * Ties MeterStyle to a fresh UnitMbps; MeterStyleProvider.load returns it for every unit other
 * than kB/s, MB/s included.
 */
package com.bravidor.speedtest.gui.activity.settings;

import com.bravidor.speedtestmaster.base.unit.UnitMbps;

/**
 * Type 2: speeds in Mbps.
 */
public class MetricSpeedUnit extends MeterStyle {
    public MetricSpeedUnit() {
        super(new UnitMbps());
    }
}
