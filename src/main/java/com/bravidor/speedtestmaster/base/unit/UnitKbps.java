/*
 * Kbps display unit: supplies a matching speed formatter, the localized unit label and the integer
 * code that is persisted for this unit.
 */
package com.bravidor.speedtestmaster.base.unit;

import android.content.Context;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatterForKbps;

public class UnitKbps extends UnitState {

    @Override
    public SpeedFormatter getSpeedFormatter() {
        // Builds a new formatter on each call; nothing is cached here.
        return new SpeedFormatterForKbps();
    }

    @Override
    public String getUnitName(Context context) {
        // A null context falls back to the application instance, so the label still resolves.
        if (context != null) {
            return context.getString(R.string.kbps_text);
        }
        return SpeedTestApplication.getInstance().getString(R.string.kbps_text);
    }

    @Override
    public int getState() {
        return UNIT_STATE_KBPS;
    }

}
