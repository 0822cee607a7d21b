package com.bravidor.wifianalysis;

import android.content.Context;

/**
 * Keeps the online parameter "RouterBrandsInfo" (the router brands the Wi-Fi analysis names)
 * for the screens that read it.
 */
public class RouterBrandsTask implements Runnable {
    public static final String KEY = "RouterBrandsInfo";
    private final Context context;
    private final String json;

    public RouterBrandsTask(Context context, String json) {
        this.context = context.getApplicationContext();
        this.json = json;
    }

    @Override
    public void run() {
        RecommendStateStore.saveConfig(context, KEY, json);
    }
}
