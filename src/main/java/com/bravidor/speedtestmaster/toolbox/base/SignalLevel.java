/*
 * Signal strength buckets from none to excellent, each with a label string, a small icon and a
 * large icon. NO_SIGNAL uses the same image for both sizes, while the others have separate large
 * variants.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import com.bravidor.speedtestmaster.R;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public enum SignalLevel {
    NO_SIGNAL(R.string.signal_none, R.mipmap.ic_wifi_level_none, R.mipmap.ic_wifi_level_none),

    WEAK(R.string.signal_weak, R.mipmap.ic_wifi_level_weak, R.mipmap.ic_wifi_level_weak_large),

    FAIR(R.string.signal_fair, R.mipmap.ic_wifi_level_fair, R.mipmap.ic_wifi_level_fair_large),

    GOOD(R.string.signal_good, R.mipmap.ic_wifi_level_good, R.mipmap.ic_wifi_level_good_large),

    EXCELLENT(R.string.signal_excellent, R.mipmap.ic_wifi_level_excellent, R.mipmap.ic_wifi_level_excellent_large);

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
