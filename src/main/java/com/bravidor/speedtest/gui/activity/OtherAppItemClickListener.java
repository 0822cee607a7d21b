/*
 * Handles taps in the toolbox's app grid: it logs an analytics event with the package name, then
 * opens the app or starts its download.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bravidor.wifianalysis.RecommendApp;
import com.bravidor.wifianalysis.RecommendStateStore;
import com.umeng.analytics.MobclickAgent;

/**
 * Opens a tapped app when it is installed, else its download page, and remembers the download
 * was opened.
 */
class OtherAppItemClickListener implements AdapterView.OnItemClickListener {
    private final MoreFragment fragment;

    OtherAppItemClickListener(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from fragment.dataList, which must hold the same items in the same order as the
        // grid's adapter.
        RecommendApp app = (RecommendApp) fragment.dataList.get(position);
        MobclickAgent.onEvent(fragment.context, "140_otherApp_click", app.packageName);
        Intent launch = fragment.context.getPackageManager().getLaunchIntentForPackage(app.packageName);
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which here counts as not installed.
        if (launch != null) {
            fragment.startActivity(launch);
        } else {
            fragment.down(app.downloadUrl);
            RecommendStateStore.setDownloadFlag(fragment.context, app.packageName, true);
        }
    }
}
