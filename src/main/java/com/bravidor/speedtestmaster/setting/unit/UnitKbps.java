/*
 * Represents the kB/s display unit: it stores its code under the "unit_status" preference and
 * supplies the kB/s gauge angle, formatter and a scale maximum of 25000. It also converts speed
 * strings from the other two units into whole kB/s.
 */
package com.bravidor.speedtestmaster.setting.unit;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.angle.Angle;
import com.bravidor.speedtestmaster.utils.angle.AngleForKbps;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatterForKbps;

public class UnitKbps extends UnitState {

    @Override
    public void saveState(SettingContext settingContext) {
        SharedPreferenceUtil.saveIntParam(
                settingContext.getAppContext(), "unit_status", UnitState.UNIT_STATE_KBPS);
    }

    @Override
    public int getState() {
        return UnitState.UNIT_STATE_KBPS;
    }

    @Override
    public Angle getAngle() {
        return AngleForKbps.getInstance();
    }

    @Override
    public int getMaxScale() {
        return 25000;
    }

    @Override
    public SpeedFormatter getSpeedFormatter() {
        return new SpeedFormatterForKbps();
    }

    @Override
    public String getUnitName() {
        return "kB/s";
    }

    /**
     * Parses the text to float and truncates the result to int, so fractions are dropped. For
     * example, 8 Mbps gives 8*1024*1024/8/1000 = 1048.576, returned as "1048", and 1 MB/s also
     * gives "1048". Input already in kB/s, or an unknown code, comes back as the same string.
     */
    @Override
    public String conversion(int fromState, String speed) {
        switch (fromState) {
            case UnitState.UNIT_STATE_MBPS:
                float speedF = SpeedTestUtils.parseFloat(speed);
                return (int) (speedF * 1024 * 1024 / 8 / 1000) + "";
            case UnitState.UNIT_STATE_MBS:
                float speedF1 = SpeedTestUtils.parseFloat(speed);
                return (int) (speedF1 * 1024 * 1024 / 1000) + "";
            case UnitState.UNIT_STATE_KBPS:
                return speed;
        }
        return speed;
    }
}
