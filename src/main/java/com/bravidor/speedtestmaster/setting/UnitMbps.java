/*
 * Setting for the Mbps unit. apply stores 2 under "unit_status", which is the number
 * UnitStateFactory maps back to this class. Each call to createSpeedFormatter makes a new Mbps
 * formatter, while createAngle returns a shared instance.
 */
package com.bravidor.speedtestmaster.setting;

import com.bravidor.speedtestmaster.utils.Angle;
import com.bravidor.speedtestmaster.utils.AngleForMbps;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.SpeedFormatterForMbps;

/**
 * UnitMbps</br>
 * 单位，Mbps
 */
public class UnitMbps extends UnitState {

    @Override
    public void apply(SettingContext ctx) {
        // Only persists the choice; 2 is also the factory default when nothing is stored.
        SharedPreferenceUtil.putInt(ctx.getContext(),
                "unit_status", 2);
    }

    @Override
    public SpeedFormatter createSpeedFormatter() {
        return new SpeedFormatterForMbps();
    }

    @Override
    public Angle createAngle() {
        return AngleForMbps.getInstance();
    }

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public String toString() {
        return "Mbps";
    }
}
