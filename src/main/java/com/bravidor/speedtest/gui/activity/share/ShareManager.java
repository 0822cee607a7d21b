package com.bravidor.speedtest.gui.activity.share;

import com.bravidor.speedtest.gui.activity.App;
import com.bravidor.speedtest.gui.activity.action.ActionDispatcher;
import com.bravidor.wifianalysis.RecommendStateStore;

/**
 * Which network results are shared on: type 1, Tencent, for users of Chinese; type 2, Facebook,
 * for the others.
 */
public class ShareManager {
    public static final int TYPE_TENCENT = 1;
    public static final int TYPE_FACEBOOK = 2;
    private static final ShareManager INSTANCE = new ShareManager();
    private ShareComponent tencent;
    private ShareComponent facebook;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public int getShareType() {
        return RecommendStateStore.isChinese(App.getInstance()) ? TYPE_TENCENT : TYPE_FACEBOOK;
    }

    /**
     * The component of the current type, made once per run and shared by every screen.
     */
    public synchronized ShareComponent getShareComponent(ActionDispatcher helper) {
        if (getShareType() == TYPE_TENCENT) {
            if (tencent == null) {
                tencent = new TencentShareComponent(App.getInstance());
            }
            return tencent;
        }
        if (facebook == null) {
            facebook = new FacebookShareComponent(App.getInstance());
        }
        return facebook;
    }
}
