/*
 * Mbps display unit, which is also the factory's default: gives its formatter, its label and its
 * stored code.
 */
package com.bravidor.speedtestmaster.base.unit;

import android.content.Context;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatterForMbps;

public class UnitMbps extends UnitState {

    @Override
    public SpeedFormatter getSpeedFormatter() {
        // Each call allocates a new formatter.
        return new SpeedFormatterForMbps();
    }

    @Override
    public String getUnitName(Context context) {
        // When context is null, the label is loaded through the application instance instead.
        if (context != null) {
            return context.getString(R.string.mbps_text);
        }
        return SpeedTestApplication.getInstance().getString(R.string.mbps_text);
    }

    @Override
    public int getState() {
        return UNIT_STATE_MBPS;
    }
}
