/*
 * Setting for the kB/s unit. apply stores 1 under "unit_status", which is the number
 * UnitStateFactory maps back to this class. Each call to createSpeedFormatter makes a new kB/s
 * formatter, while createAngle returns a shared instance.
 */
package com.bravidor.speedtestmaster.setting;

import com.bravidor.speedtestmaster.utils.Angle;
import com.bravidor.speedtestmaster.utils.AngleForKbps;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.SpeedFormatterForKbps;

/**
 * UnitKbps</br>
 * 单位，kB/s
 */
public class UnitKbps extends UnitState {

    @Override
    public void apply(SettingContext ctx) {
        // Only persists the choice; the next UnitStateFactory.create call then returns a UnitKbps.
        SharedPreferenceUtil.putInt(ctx.getContext(),
                "unit_status", 1);
    }

    @Override
    public SpeedFormatter createSpeedFormatter() {
        return new SpeedFormatterForKbps();
    }

    @Override
    public Angle createAngle() {
        return AngleForKbps.getInstance();
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public String toString() {
        return "kB/s";
    }
}
