package com.bravidor.speedtest.gui.activity.settings;

import android.content.Context;

import com.bravidor.speedtest.gui.activity.share.ShareManager;

/**
 * Which sharing account the old settings screen manages: 1 the Tencent one, 2 Facebook.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    public int getAccountType() {
        return ShareManager.getInstance().getShareType();
    }
}
