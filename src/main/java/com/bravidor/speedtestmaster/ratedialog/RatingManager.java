/*
 * Decides whether the app-rating dialog may appear for a given scene. Its thresholds come from the
 * "android_rating_dialog_config" online value, parsed with Gson and cached for the life of the
 * process, with built-in defaults as fallback. These thresholds are checked against counters and
 * flags in shared preferences.
 */
package com.bravidor.speedtestmaster.ratedialog;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.model.RatingConfig;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.util.concurrent.TimeUnit;

public class RatingManager {
    private RatingConfig ratingConfig;

    public static RatingManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final RatingManager INSTANCE = new RatingManager();
    }

    public RatingConfig getRatingConfig() {
        // The config is parsed once. A missing or malformed value leaves the defaults, which are
        // cached too, so a config that arrives later is not picked up.
        if (ratingConfig == null) {
            String config = OnlineConfig.getString("android_rating_dialog_config");
            if (!TextUtils.isEmpty(config)) {
                Gson gson = new Gson();
                try {
                    ratingConfig = gson.fromJson(config, RatingConfig.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (ratingConfig == null) {
                ratingConfig = new RatingConfig();
                // Defaults: show after one successful test, repeat every 3 days, first-show scene
                // "A".
                ratingConfig.setAfterTestTimes(1);
                ratingConfig.setShowFrequency(3);
                ratingConfig.setScene("A");
            }
        }
        return ratingConfig;
    }

    public boolean hasRated() {
        return SharedPreferenceUtil.getBooleanParam(SpeedTestApplication.getInstance(), "has_rated", false);
    }

    public boolean shouldShowRating(String scene) {
        if (ChannelUtil.isDomestic()) {
            return false;
        }
        RatingConfig config = getRatingConfig();
        // The default of -1 makes a user who never finished a test fail any threshold of zero or
        // more.
        long count = BaseSharedPreferencesUtil.getLong("test_succeed_count", -1);
        if (count < config.getAfterTestTimes()) {
            return false;
        }
        boolean isFirstShow = BaseSharedPreferencesUtil.getBoolean("is_first_show_rating", true);
        // The first show is allowed only in the configured scene, and it clears the first-show
        // flag at once so it happens only once.
        if (!hasRated() && isFirstShow) {
            if (scene.equals(config.getScene())) {
                BaseSharedPreferencesUtil.putBoolean("is_first_show_rating", false);
                return true;
            }
        } else if ("A".equals(scene)){
            long lastShow = BaseSharedPreferencesUtil.getLong("last_show_rating_dialog_time", 0);
            long millis = TimeUnit.DAYS.toMillis(config.getShowFrequency());
            return System.currentTimeMillis() - lastShow >= millis;
        }
        return false;
    }
}
