/*
 * Builds a list of candidate apps from the fragment's recommendation JSON and its site list. It
 * then checks two conditions for each app, the pushed flag and whether the package is present,
 * before it logs an analytics event and clears the flag.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Context;

import com.bravidor.wifianalysis.RecommendApp;
import com.bravidor.wifianalysis.RecommendStateStore;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the recommended apps whose download the user was sent to and that are now installed,
 * counts each install once and forgets the push.
 */
class CheckInstallTask implements Runnable {
    private final TestSpeedFragment fragment;

    CheckInstallTask(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.context;
        // Without a context none of the store or package lookups can run, so the whole check is
        // skipped.
        if (context == null) {
            return;
        }
        JSONObject recommend = fragment.app.getRecommAppInfo(context);
        // With no stored recommendation the bundled asset file is used; if that is null as well,
        // only the site apps are checked.
        if (recommend == null) {
            recommend = fragment.app.getDefaultRecommenAppInfo(context, "TestResult_AppInfo_new.json");
        }
        List<RecommendApp> apps = new ArrayList<>();
        if (recommend != null) {
            // Only the region object that matches the user, "CN" or "DEFAULT", is added;
            // optJSONObject gives null for a missing key.
            fragment.addRecommInfo(apps, recommend.optJSONObject(RecommendStateStore.isChinaUser(context) ? "CN" : "DEFAULT"));
        }
        fragment.addSiteAppinfo(apps);
        for (RecommendApp app : apps) {
            if (RecommendStateStore.isPushed(context, app.packageName) && fragment.existPackage(app.packageName)) {
                MobclickAgent.onEvent(context, "recommend_app_installed", app.packageName);
                // Clearing the flag means a later run will not count the same install again.
                RecommendStateStore.setPushed(context, app.packageName, false);
            }
        }
    }
}
