// Stand-in for the Du ad SDK's entry (com.duapps.ad.base.DuAdNetwork): logs its placement config; loads nothing.
package com.duapps.ad.base;

import android.content.Context;
import android.util.Log;

public final class DuAdNetwork {
    private DuAdNetwork() {
    }

    public static void init(Context context, String config) {
        Log.d("DuAdNetwork", "init " + config);
    }
}
