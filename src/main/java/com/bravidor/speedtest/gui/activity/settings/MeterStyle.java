package com.bravidor.speedtest.gui.activity.settings;

import com.bravidor.speedtestmaster.base.unit.UnitState;

/**
 * A speed unit the old settings screen switches between, kept as the app's unit (base/unit).
 */
public abstract class MeterStyle {
    final UnitState unit;

    MeterStyle(UnitState unit) {
        this.unit = unit;
    }

    public int getType() {
        return unit.getState();
    }

    @Override
    public String toString() {
        return unit.getUnitName(null);
    }
}
