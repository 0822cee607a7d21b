/*
 * Five Wi-Fi signal levels, from no signal to excellent. Each pairs a label string with a lock
 * icon and an unlock icon, read through the getters.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.R;

public enum WifiLevelType {
    /**
     * Uses the same icon for both states, so the lock and unlock getters return the same resource.
     */
    NO_SIGNAL(R.string.no_signal, R.mipmap.ic_no_wifi_signal,
            R.mipmap.ic_no_wifi_signal),
    WEAK(R.string.weak, R.mipmap.ic_wifi_signal_weak_lock,
            R.mipmap.ic_wifi_signal_weak_unlock),
    FAIR(R.string.general, R.mipmap.ic_wifi_signal_fair_lock,
            R.mipmap.ic_wifi_signal_fair_unlock),
    GOOD(R.string.strong, R.mipmap.ic_wifi_signal_good_lock,
            R.mipmap.ic_wifi_signal_good_unlock),
    EXCELLENT(R.string.perfect, R.mipmap.ic_wifi_signal_excellent_lock,
            R.mipmap.ic_wifi_signal_excellent_unlock);

    @StringRes
    private int textResId;
    @DrawableRes
    private int lockDrawableResId;
    @DrawableRes
    private int unlockDrawableResId;

    WifiLevelType(@StringRes int textResId, @DrawableRes int lockDrawableResId,
                  @DrawableRes int unlockDrawableResId) {
        this.textResId = textResId;
        this.lockDrawableResId = lockDrawableResId;
        this.unlockDrawableResId = unlockDrawableResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getLockDrawableResId() {
        return lockDrawableResId;
    }

    public int getUnlockDrawableResId() {
        return unlockDrawableResId;
    }
}
