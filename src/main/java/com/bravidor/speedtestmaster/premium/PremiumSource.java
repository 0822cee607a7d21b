/*
 * Lists the places a premium screen can be opened from, each carrying the fixed string returned by
 * getValue, which need not match the constant name, e.g. "TabMain_Banner".
 */
package com.bravidor.speedtestmaster.premium;

public enum PremiumSource {
    SETTING("setting"),
    REWARD_DIALOG("reward_dialog"),
    HISTORY_DIALOG("history_dialog"),
    HISTORY_ICON("history_icon"),
    RESULT_DIALOG("result_dialog"),
    RESULT("result"),
    TAB_MAIN_BANNER("TabMain_Banner"),
    TAB_MAIN_ICON("tab_main_icon"),
    PING_LIST("pinglist"),
    ACTIVITY10("activity10"),
    TOOL_DETECTER("tool_detecter"),
    HOMEPAGE("homepage"),
    LAUNCH_VIP("launchVip"),
    TOOL_DATA("tool_data");

    private String value;

    PremiumSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
