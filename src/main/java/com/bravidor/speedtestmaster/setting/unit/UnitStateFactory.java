/*
 * Builds the UnitState matching the code saved under "unit_status", creating a new instance on
 * each call.
 */
package com.bravidor.speedtestmaster.setting.unit;

import android.content.Context;

import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

public class UnitStateFactory {
    public static UnitState getUnitState(Context context) {
        int state = SharedPreferenceUtil.getIntParam(context, "unit_status", UnitState.UNIT_STATE_MBPS);
        LogUtil.d("test", "state:" + state);
        // Mbps is used both when nothing has been saved and when the saved code matches none of
        // the three constants.
        switch (state) {
            case UnitState.UNIT_STATE_MBPS:
                return new UnitMbps();
            case UnitState.UNIT_STATE_KBPS:
                return new UnitKbps();
            case UnitState.UNIT_STATE_MBS:
                return new UnitMBs();
            default:
                return new UnitMbps();
        }
    }
}
