package com.bravidor.speedtest.gui.activity.setting;

import android.content.Context;

import com.bravidor.util.TimeFormatter;

/**
 * The user's display settings as the old history list reads them.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    public TimeFormatter getTimeFormatter() {
        return new TimeFormatter();
    }
}
