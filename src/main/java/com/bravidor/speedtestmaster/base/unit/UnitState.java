/*
 * Base type for the speed display units. Each subclass reports an integer code, and saveState
 * writes that code to shared preferences under UNIT_STATE so that UnitStateFactory can read it
 * back later.
 */
package com.bravidor.speedtestmaster.base.unit;

import android.content.Context;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;

public abstract class UnitState {

    public static final String UNIT_STATE = "unit_status";

    /**
     * These values are persisted, so changing one would make existing saved settings map to a
     * different unit.
     */
    public static final int UNIT_STATE_KBPS = 1;
    public static final int UNIT_STATE_MBPS = 2;
    public static final int UNIT_STATE_MBS = 3;

    public abstract SpeedFormatter getSpeedFormatter();

    public abstract String getUnitName(Context context);

    public abstract int getState();

    public void saveState() {
        // Stores only the subclass's code, not the object.
        SharedPreferenceUtil.saveIntParam(SpeedTestApplication.getInstance(), UNIT_STATE, getState());
    }

}
