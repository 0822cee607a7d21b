package com.bravidor.wifianalysis;

import android.content.Context;

/**
 * Keeps the online parameter "Stat_2_7_0_recommen_app_new" (the apps the result page recommends)
 * for the screens that read it.
 */
public class RecommendAppTask implements Runnable {
    public static final String KEY = "Stat_2_7_0_recommen_app_new";
    private final Context context;
    private final String json;

    public RecommendAppTask(Context context, String json) {
        this.context = context.getApplicationContext();
        this.json = json;
    }

    @Override
    public void run() {
        RecommendStateStore.saveConfig(context, KEY, json);
    }
}
