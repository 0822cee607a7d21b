package com.bravidor.wifianalysis;

import android.content.Context;

/**
 * Keeps the online parameter "PartnerInfo" (the partner apps the toolbox offers)
 * for the screens that read it.
 */
public class PartnerInfoTask implements Runnable {
    public static final String KEY = "PartnerInfo";
    private final Context context;
    private final String json;

    public PartnerInfoTask(Context context, String json) {
        this.context = context.getApplicationContext();
        this.json = json;
    }

    @Override
    public void run() {
        RecommendStateStore.saveConfig(context, KEY, json);
    }
}
