/*
 * Turns the stored unit code into a UnitState and caches one instance per code in a static map, so
 * repeated lookups return the same object.
 */
package com.bravidor.speedtestmaster.base.unit;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.util.HashMap;

public class UnitStateFactory {

    private static final HashMap<Integer, UnitState> dict = new HashMap<>();

    public static UnitState getUnitState() {
        // Falls back to UNIT_STATE_MBPS (2) when nothing has been saved.
        int state = SharedPreferenceUtil.getIntParam(SpeedTestApplication.getInstance(), UnitState.UNIT_STATE, UnitState.UNIT_STATE_MBPS);
        if (dict.containsKey(state)) {
            return dict.get(state);
        } else {
            // Example: a stored 3 builds a UnitMBs once, caches it under key 3, and later calls
            // return it from the map.
            UnitState unitState = getUnitState(state);
            dict.put(state, unitState);
            return unitState;
        }
    }

    public static UnitState getUnitState(int state) {
        switch (state) {
            case UnitState.UNIT_STATE_MBS:
                return new UnitMBs();
            case UnitState.UNIT_STATE_KBPS:
                return new UnitKbps();
            case UnitState.UNIT_STATE_MBPS:
            // Any unlisted code, such as 0, also yields Mbps.
            default:
                return new UnitMbps();
        }
    }
}
