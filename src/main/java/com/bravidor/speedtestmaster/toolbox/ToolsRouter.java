/*
 * Fixed table of toolbox entries. Declaration order is the order of rows in the adapter. Each
 * constant carries title, description and icon resources, an action string, click and back
 * analytics event names, and a flag marking it as an ad slot. valueOf(int) maps an ordinal back to
 * its constant.
 */
package com.bravidor.speedtestmaster.toolbox;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.LogUtil;

public enum ToolsRouter {
    WIFI_DETECTOR(R.string.wifi_detector, R.string.detect_wifi_tips,
            R.drawable.ic_device_detect, Action.TOOL_WIFI_DETECTOR,
            "TabTools_Click_WifiSquat",
            "Page_WifiSquat_Disappear", false),
    PING(R.string.ping_test, R.string.game_lagging_check_stability, R.drawable.ic_ping_test,
            Action.TOOL_PING,
            "TabTools_Click_Ping", "Page_Ping_Disappear", false),
    /**
     * Ad slot marker: every resource is -1 and every string is empty. The adapter binds it as an
     * ad row, so only isAd is read.
     */
    NATIVE_AD(-1, -1, -1, "", "", "", true),
    WIFI_SIGNAL(R.string.WiFi_signal_test, R.string.WiFi_signal_test_description,
            R.drawable.ic_wifi_test, Action.TOOL_WIFI_SIGNAL,
            "TabTools_Click_WifiSignal", "Page_WifiSignal_Disappear",
            false),
    WIFI_CHANNEL(R.string.wifi_channel_analysis, R.string.wifi_channel_analysis_description,
            R.mipmap.ic_wifi_channel_analysis, Action.TOOL_WIFI_CHANNEL_ANALYSIS,
            "TabTools_Click_WifiChannel", "Page_WifiChannel_Disappear",
            false);

    @StringRes
    private int titleResId;
    @StringRes
    private int descriptionResId;
    @DrawableRes
    private int iconResId;
    private String clickAction;
    private String clickLogEvent;
    private String backLogEvent;
    private boolean isAd;

    /**
     * Arguments come in this order: title, description, icon, action, click event, back event, ad
     * flag. This differs from the order in which the fields are assigned.
     */
    ToolsRouter(@StringRes int titleResId, int descriptionResId, @DrawableRes int iconResId,
                String clickAction, String clickLogEvent, String backLogEvent, boolean isAd) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.iconResId = iconResId;
        this.clickLogEvent = clickLogEvent;
        this.backLogEvent = backLogEvent;
        this.clickAction = clickAction;
        this.isAd = isAd;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getClickLogEvent() {
        return clickLogEvent;
    }

    public String getBackLogEvent() {
        return backLogEvent;
    }

    public String getClickAction() {
        return clickAction;
    }

    public boolean isAd() {
        return isAd;
    }

    /**
     * Overload beside the generated valueOf(String). An ordinal outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException; for example, 2 returns NATIVE_AD.
     */
    public static ToolsRouter valueOf(int ordinal) {
        LogUtil.d("ToolsRouter", "ordinal: " + ordinal);
        return ToolsRouter.values()[ordinal];
    }

    /**
     * These strings are stored per router and returned by getClickAction.
     */
    private static class Action {
        public static final String TOOL_PING = "tool_ping";
        public static final String TOOL_WIFI_SIGNAL = "tool_wifi_signal";
        public static final String TOOL_WIFI_DETECTOR = "tool_wifi_detector";
        public static final String TOOL_WIFI_CHANNEL_ANALYSIS = "tool_wifi_channel_analysis";
    }
}
