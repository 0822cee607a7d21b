package com.bravidor.speedtestmaster.toolbox.base;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * Ordered from weakest to strongest, so compareTo follows signal strength. NO_SIGNAL uses the same
 * drawable for its small and large icons.
 */
public enum SignalLevel {
    NO_SIGNAL(2131755302, 2131624008, 2131624008),

    WEAK(2131755519, 2131624067, 2131624068),

    FAIR(2131755205, 2131624063, 2131624064),

    GOOD(2131755413, 2131624065, 2131624066),

    EXCELLENT(2131755324, 2131624061, 2131624062);

    @StringRes
    private int titleRes;

    @DrawableRes
    private int iconRes;

    @DrawableRes
    private int largeIconRes;

    SignalLevel(@StringRes int titleRes, @DrawableRes int iconRes, @DrawableRes int largeIconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.largeIconRes = largeIconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getLargeIconRes() {
        return largeIconRes;
    }
}
