package com.bravidor.speedtest.gui.activity.settings;

import android.content.Context;

import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;

public class MeterStyleProvider {
    /**
     * The app's unit as one of the two this screen switches between: kB/s is type 1, and Mbps and
     * MB/s show as type 2.
     */
    public static MeterStyle load(Context context) {
        return UnitStateFactory.getUnitState().getState() == UnitState.UNIT_STATE_KBPS
                ? new ImperialSpeedUnit() : new MetricSpeedUnit();
    }
}
