package com.bravidor.speedtestmaster.toolbox;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.utils.LogUtil;

/**
 * Ordinals travel through intents and saved state. Reordering or inserting constants changes which
 * tool an existing ordinal opens.
 */
public enum ToolType {
    WIFI_DETECTOR(2131755523, 2131623967, "TabTools_Click_WifiSquat", "Page_WifiSquat_Disappear", "tool_wifi_detector", false),
    PING(2131755330, 2131624027, "TabTools_Click_Ping", "Page_Ping_Disappear", "tool_ping", false),
    WIFI_SIGNAL(2131755010, 2131624073, "TabTools_Click_WifiSignal", "Page_WifiSignal_Disappear", "tool_wifi_signal", false),
    WIFI_CHANNEL(2131755522, 2131624059, "TabTools_Click_WifiChannel", "Page_WifiChannel_Disappear", "tool_wifi_channel_analysis", false),
    TRAFFIC_MONITOR(2131755155, 2131624053, "TabTools_Click_DataMonitor", "", "tool_traffic_monitor", false),
    /**
     * AD is a placeholder entry: it has -1 resources and empty strings, and only its isAd() flag
     * is meaningful.
     */
    AD(-1, -1, "", "", "", true);

    @StringRes
    private int titleRes;

    @DrawableRes
    private int iconRes;

    private String clickEvent;

    private String disappearEvent;

    private String key;
    private boolean ad;

    ToolType(@StringRes int titleRes, @DrawableRes int iconRes, String clickEvent, String disappearEvent, String key, boolean ad) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.clickEvent = clickEvent;
        this.disappearEvent = disappearEvent;
        this.key = key;
        this.ad = ad;
    }

    /**
     * index must be in 0..values().length-1, otherwise values()[index] throws
     * ArrayIndexOutOfBoundsException. There is no fallback.
     */
    public static ToolType fromOrdinal(int index) {
        LogUtil.d("ToolsRouter", "ordinal: " + index);
        return values()[index];
    }

    public String getDisappearEvent() {
        return disappearEvent;
    }

    public String getKey() {
        return key;
    }

    public String getClickEvent() {
        return clickEvent;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isAd() {
        return ad;
    }
}
