/*
 * At app start, reads the ad platform settings string from online config and, when it is
 * non-empty, parses it and loads the result into the ad provider.
 */
package com.bravidor.speedtestmaster;

import android.text.TextUtils;

import co.melrenex.ad.base.AdProvider;
import co.melrenex.ad.base.AdHelper;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.OnlineConfig;

public class AppFlavorInitiator {

    public void initialize(SpeedTestApplication app) {
        applyAdPlatformConfig();
    }

    private void applyAdPlatformConfig() {
        // Any parse or load failure is only printed, so app initialisation is not interrupted.
        try {
            String configString = OnlineConfig.getString("google_channel_ad_platform_configs");
            if (!TextUtils.isEmpty(configString)) {
                AdProvider.Companion.loadConfigMap(AdHelper.Companion.parse(configString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
