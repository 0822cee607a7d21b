/*
 * Maps a unit state to its dial scale and formats a speed for that unit, through one shared
 * instance. The holder class creates that instance the first time getInstance is called, and the
 * JVM runs class initialisation only once. The three scales are built once in the constructor;
 * getSpecialScale does not use them.
 */
package com.bravidor.speedtestmaster.view.dialscale;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.bravidor.speedtestmaster.base.unit.UnitState;

import java.util.Locale;

public class ScaleManager {
    private SparseArray<BaseScale> scaleMap = new SparseArray<>();

    // Unit states: 1 = Kbps, 2 = Mbps, 3 = MB/s
    private ScaleManager() {
        scaleMap.put(UnitState.UNIT_STATE_MBPS, new MbpsScale());
        scaleMap.put(UnitState.UNIT_STATE_MBS, new MBsScale());
        scaleMap.put(UnitState.UNIT_STATE_KBPS, new KbpsScale());
    }

    /**
     * SparseArray.get returns null for any unit state the constructor did not register, so callers
     * must handle null.
     */
    public BaseScale getScaleByUnitState(@NonNull int unitState) {
        return scaleMap.get(unitState);
    }

    public String getSpecialScale(int unitState, double speed) {
        switch (unitState) {
            case UnitState.UNIT_STATE_KBPS:
                return toKilo(speed);
            case UnitState.UNIT_STATE_MBPS:
            case UnitState.UNIT_STATE_MBS:
            default:
                // Other units print the raw double, so 25.0 becomes "25.0".
                return speed + "";
        }
    }

    private String toKilo(double value) {
        // Rounds up to whole thousands: 1500 gives ceil(1.5) = 2, so the result is "2k", and 0
        // gives "0k".
        return String.format(Locale.US, "%dk", (int) Math.ceil(value / 1000));
    }

    public static ScaleManager getInstance() {
        return SingletonPatternHolder.scaleManager;
    }

    private static class SingletonPatternHolder {
        private static final ScaleManager scaleManager = new ScaleManager();
    }
}
