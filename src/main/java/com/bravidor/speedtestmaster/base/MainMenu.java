package com.bravidor.speedtestmaster.base;

import com.bravidor.speedtestmaster.R;

/**
 * The tabs of the old main screen (activity/SpeedTestActivity): the value is the tab index,
 * in the order the tabs are added; the selected tab gets the pressed icon and text colour.
 */
public enum MainMenu {
    TEST(0, R.drawable.shell_nav_speedtest),
    HISTORY(1, R.drawable.shell_nav_history),
    TOOLS(2, R.drawable.shell_nav_tools),
    SETTING(3, R.drawable.shell_nav_settings);

    private final int value;
    private final int drawableResId;

    MainMenu(int value, int drawableResId) {
        this.value = value;
        this.drawableResId = drawableResId;
    }

    public int getValue() {
        return value;
    }

    public int getPressedDrawableResId() {
        return drawableResId;
    }

    public int getNormalDrawableResId() {
        return drawableResId;
    }

    public int getPressedTextColorId() {
        return R.color.colorPrimary;
    }

    public int getNormalTextColorId() {
        return R.color.shell_nav_unchecked;
    }
}
