/*
 * Represents the Mbps display unit, which UnitStateFactory falls back to: it persists its code
 * under "unit_status" and supplies the Mbps angle, formatter and a scale maximum of 200. It also
 * converts MB/s or kB/s strings into Mbps text with one decimal.
 */
package com.bravidor.speedtestmaster.setting.unit;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.angle.Angle;
import com.bravidor.speedtestmaster.utils.angle.AngleForMbps;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatterForMbps;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class UnitMbps extends UnitState {
    @Override
    public void saveState(SettingContext settingContext) {
        SharedPreferenceUtil.saveIntParam(
                settingContext.getAppContext(), "unit_status", UnitState.UNIT_STATE_MBPS);
    }

    @Override
    public int getState() {
        return UnitState.UNIT_STATE_MBPS;
    }

    @Override
    public Angle getAngle() {
        return AngleForMbps.getInstance();
    }

    @Override
    public int getMaxScale() {
        return 200;
    }

    @Override
    public SpeedFormatter getSpeedFormatter() {
        return new SpeedFormatterForMbps();
    }

    @Override
    public String getUnitName() {
        return "Mbps";
    }

    @Override
    public String conversion(int fromState, String speed) {
        // The formatter is built on each call with Locale.US, so the separator is a dot regardless
        // of device locale, and "#0.0" keeps exactly one fraction digit.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern("#0.0");

        switch (fromState) {
            case UnitState.UNIT_STATE_MBS:
                float speedF = SpeedTestUtils.parseFloat(speed);
                // Converts bytes to bits, so 1.5 MB/s becomes 12, formatted as "12.0".
                return df.format(speedF * 8);
            case UnitState.UNIT_STATE_KBPS:
                float speedF1 = SpeedTestUtils.parseFloat(speed);
                // Uses 1000 per kB and 1024*1024 per MB, matching UnitKbps. For example, 1048 kB/s
                // gives 1048*8000/1048576 ≈ 7.996, formatted as "8.0".
                return df.format(speedF1 * 1000 * 8 / 1024 / 1024);
            case UnitState.UNIT_STATE_MBPS:
                return speed;
        }
        return speed;
    }
}
