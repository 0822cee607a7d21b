package com.bravidor.wifianalysis;

import android.content.Context;

/**
 * Keeps the online parameter "Stat_result_bannerinfo" (the banner of the result page)
 * for the screens that read it.
 */
public class BannerInfoTask implements Runnable {
    public static final String KEY = "Stat_result_bannerinfo";
    private final Context context;
    private final String json;

    public BannerInfoTask(Context context, String json) {
        this.context = context.getApplicationContext();
        this.json = json;
    }

    @Override
    public void run() {
        RecommendStateStore.saveConfig(context, KEY, json);
    }
}
