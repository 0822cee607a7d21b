// Stand-in for the CloudMobi ad SDK's entry (com.cloudtech.ads.core.CTService): records the app id; loads nothing.
package com.cloudtech.ads.core;

import android.content.Context;
import android.util.Log;

public final class CTService {
    private CTService() {
    }

    public static void init(Context context, String appId) {
        Log.d("CTService", "init app id " + appId);
    }
}
