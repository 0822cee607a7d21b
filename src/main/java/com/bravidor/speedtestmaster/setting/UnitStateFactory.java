/*
 * Builds the UnitState that matches the stored "unit_status" preference.
 */
package com.bravidor.speedtestmaster.setting;

import android.content.Context;

import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

public class UnitStateFactory {

    public static UnitState create(Context context) {
        int status = SharedPreferenceUtil.getInt(context,
                "unit_status", 2);
        LogUtil.log("test", "state:" + status);
        switch (status) {
            case 1:
                return new UnitKbps();
            case 2:
                return new UnitMbps();
        }
        // Any stored value other than 1 or 2 gives kB/s, unlike the missing-key default, which
        // gives Mbps.
        return new UnitKbps();
    }
}
