/*
 * Both methods build a fresh MeterStyle around the app's current unit state, which is read from
 * UnitStateFactory on each call.
 */
package com.bravidor.speedtest.gui.activity.setting;

import android.content.Context;

import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;

public class MeterStyleProvider {
    public static MeterStyle getStyle(Context context) {
        return new MeterStyle(UnitStateFactory.getUnitState());
    }

    public MeterStyle getSpeedUnit() {
        return new MeterStyle(UnitStateFactory.getUnitState());
    }
}
