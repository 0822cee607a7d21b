package com.bravidor.wifianalysis;

import android.content.Context;

/**
 * Keeps the online parameter "top10_info" (the sites the site speed test lists)
 * for the screens that read it.
 */
public class Top10InfoTask implements Runnable {
    public static final String KEY = "top10_info";
    private final Context context;
    private final String json;

    public Top10InfoTask(Context context, String json) {
        this.context = context.getApplicationContext();
        this.json = json;
    }

    @Override
    public void run() {
        RecommendStateStore.saveConfig(context, KEY, json);
    }
}
