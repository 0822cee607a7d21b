/*
 * Per-channel switch for full-screen ads, mapped from JSON by Gson. isShowAd finds the item whose
 * channel matches and returns its flag, and returns true when no item is found.
 */
package com.bravidor.speedtestmaster.ad;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ShowFullScreenAdConfig {
    /**
     * Filled from the JSON array "configs"; it stays null when that key is missing.
     */
    @SerializedName("configs")
    private ArrayList<ShowAdConfigItem> showAdConfigs;

    /**
     * A null or empty channel, a missing or empty list, or no match all give true, so ads show
     * unless a matching item sets allow_show_full_screen_ad to false. Example: with configs
     * [{channel "a", false}], isShowAd("a") is false and isShowAd("b") is true.
     */
    public boolean isShowAd(String channel) {
        ShowAdConfigItem item = getChannelConfig(channel);
        return item == null || item.showAd;
    }

    /**
     * The first matching item wins when two items share a channel.
     */
    private ShowAdConfigItem getChannelConfig(String channel) {
        if (!TextUtils.isEmpty(channel) && showAdConfigs != null && showAdConfigs.size() > 0) {
            for (ShowAdConfigItem config : showAdConfigs) {
                if (TextUtils.equals(config.channel, channel))
                    return config;
            }
        }
        return null;
    }

    @Keep
    public class ShowAdConfigItem {
        private String channel;
        @SerializedName("allow_show_full_screen_ad")
        private boolean showAd;

        public boolean isShowAd() {
            return showAd;
        }

        public String getChannel() {
            return channel;
        }
    }
}
