/*
 * Lists the tool box entries. Each has a title string, an icon, analytics click and disappear
 * event names, a string key, and a flag for an ad slot. ToolBoxActivity passes these constants as
 * ordinals through intent extras and saved instance state, and turns them back with fromOrdinal.
 */
package com.bravidor.speedtestmaster.toolbox;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.LogUtil;

/**
 * Reordering or inserting constants changes which tool an already passed or saved ordinal selects.
 */
public enum ToolType {
    WIFI_DETECTOR(R.string.tool_wifi_detector, R.mipmap.ic_tool_wifi_detector, "TabTools_Click_WifiSquat", "Page_WifiSquat_Disappear", "tool_wifi_detector", false),
    PING(R.string.tool_ping, R.mipmap.ic_tool_ping, "TabTools_Click_Ping", "Page_Ping_Disappear", "tool_ping", false),
    WIFI_SIGNAL(R.string.tool_wifi_signal, R.mipmap.ic_tool_wifi_signal, "TabTools_Click_WifiSignal", "Page_WifiSignal_Disappear", "tool_wifi_signal", false),
    WIFI_CHANNEL(R.string.tool_wifi_channel, R.mipmap.ic_tool_wifi_channel, "TabTools_Click_WifiChannel", "Page_WifiChannel_Disappear", "tool_wifi_channel_analysis", false),
    TRAFFIC_MONITOR(R.string.tool_traffic_monitor, R.mipmap.ic_tool_traffic_monitor, "TabTools_Click_DataMonitor", "", "tool_traffic_monitor", false),
    /**
     * AD is the only constant with ad true; it carries -1 for both resources and empty strings,
     * none of which is a usable resource id or event name.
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
     * Maps an ordinal back by indexing values(); an index below 0 or above 5 throws
     * ArrayIndexOutOfBoundsException. Each call also writes the index to the debug log.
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
