/*
 * Ties MeterStyle to a fresh UnitKbps, so getType and toString report that unit.
 */
package com.bravidor.speedtest.gui.activity.settings;

import com.bravidor.speedtestmaster.base.unit.UnitKbps;

/**
 * Type 1: speeds in kB/s.
 */
public class ImperialSpeedUnit extends MeterStyle {
    public ImperialSpeedUnit() {
        super(new UnitKbps());
    }
}
