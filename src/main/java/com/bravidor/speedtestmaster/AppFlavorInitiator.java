package com.bravidor.speedtestmaster;

import android.text.TextUtils;

import co.allconnected.lib.stat.StatConfig;
import co.melrenex.ad.base.AdProvider;
import co.melrenex.ad.base.AdHelper;

import com.bravidor.speedtestmaster.application.App;

public class AppFlavorInitiator {

    public void initialize(App app) {
        applyAdPlatformConfig();
    }

    /**
     * A missing or empty remote config leaves the ad platforms as they are. Any parse or apply
     * failure is only logged, so startup goes on.
     */
    private void applyAdPlatformConfig() {
        try {
            String configString = StatConfig.getString("google_channel_ad_platform_configs");
            if (!TextUtils.isEmpty(configString)) {
                AdProvider.Companion.applyConfig(AdHelper.Companion.parseConfig(configString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
