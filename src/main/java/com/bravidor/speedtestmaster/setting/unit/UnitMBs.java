/*
 * Represents the MB/s display unit: it persists its code under "unit_status" and supplies the MB/s
 * angle, formatter and a scale maximum of 25. It also converts Mbps or kB/s strings into MB/s text
 * with one decimal.
 */
package com.bravidor.speedtestmaster.setting.unit;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.angle.Angle;
import com.bravidor.speedtestmaster.utils.angle.AngleForMBs;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatterForMBs;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class UnitMBs extends UnitState {

    @Override
    public void saveState(SettingContext settingContext) {
        SharedPreferenceUtil.saveIntParam(
                settingContext.getAppContext(), "unit_status", UnitState.UNIT_STATE_MBS);
    }

    @Override
    public int getState() {
        return UnitState.UNIT_STATE_MBS;
    }

    @Override
    public Angle getAngle() {
        return AngleForMBs.getInstance();
    }

    @Override
    public SpeedFormatter getSpeedFormatter() {
        return new SpeedFormatterForMBs();
    }

    @Override
    public int getMaxScale() {
        return 25;
    }

    @Override
    public String getUnitName() {
        return "MB/s";
    }

    @Override
    public String conversion(int fromState, String speed) {
        // Locale.US makes the decimal separator a dot whatever the device locale. The "#0.0"
        // pattern gives one fraction digit with a leading zero, using DecimalFormat's default
        // half-even rounding.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern("#0.0");

        switch (fromState) {
            case UnitState.UNIT_STATE_MBPS:
                float speedF = SpeedTestUtils.parseFloat(speed);
                return df.format(speedF / 8);
            case UnitState.UNIT_STATE_KBPS:
                float speedF1 = SpeedTestUtils.parseFloat(speed);
                // Inverse of the kB/s conversion in UnitKbps. For example, 2048 kB/s gives
                // 2048*1000/1024/1024 = 1.953125, formatted as "2.0".
                return df.format(speedF1 * 1000 / 1024 / 1024);
            // Input already in MB/s, like an unknown code, is returned unchanged rather than
            // reformatted to one decimal.
            case UnitState.UNIT_STATE_MBS:
                return speed;
        }
        return speed;
    }

}
