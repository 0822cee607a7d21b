package com.bravidor.speedtest.gui.activity.setting;

import com.bravidor.speedtest.R;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.util.RecordFormatter;

/**
 * The speed unit the app is set to (base/unit) as the old gauge shows it: its dial, its name and
 * a speed written in it.
 */
public class MeterStyle {
    private final UnitState unit;

    MeterStyle(UnitState unit) {
        this.unit = unit;
    }

    public int getImageResource() {
        switch (unit.getState()) {
            case UnitState.UNIT_STATE_KBPS:
                return R.drawable.speed_meter_kbps;
            case UnitState.UNIT_STATE_MBS:
                return R.drawable.speed_meter_mbs;
            default:
                return R.drawable.speed_meter_mbps;
        }
    }

    /**
     * A speed in bytes per second, number and unit together, e.g. "40.00kB/s" or "2.00Mbps".
     */
    public String format(int bytesPerSecond) {
        return new RecordFormatter(unit.getSpeedFormatter()).formatSpeed(bytesPerSecond);
    }

    @Override
    public String toString() {
        return unit.getUnitName(null);
    }
}
