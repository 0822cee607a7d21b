/*
 * MB/s display unit: pairs a formatter for that unit with its label and the code stored as the
 * saved setting.
 */
package com.bravidor.speedtestmaster.base.unit;

import android.content.Context;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatterForMBs;

/**
 * 单位 MB/s
 */
public class UnitMBs extends UnitState {

    @Override
    public SpeedFormatter getSpeedFormatter() {
        // Each call returns a fresh formatter instance.
        return new SpeedFormatterForMBs();
    }

    @Override
    public String getUnitName(Context context) {
        // Uses the caller's context when one is given, otherwise the application instance.
        if (context != null) {
            return context.getString(R.string.MBs_text);
        }
        return SpeedTestApplication.getInstance().getString(R.string.MBs_text);
    }

    @Override
    public int getState() {
        return UNIT_STATE_MBS;
    }
}
