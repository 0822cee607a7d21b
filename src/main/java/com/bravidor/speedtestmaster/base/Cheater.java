package com.bravidor.speedtestmaster.base;

import android.content.Context;

import com.synerix.android.versioncontrol.VersionCheckListener;
import com.synerix.android.versioncontrol.VersionController;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bravidor.speedtestmaster.ad.AdHelper;
import com.bravidor.speedtestmaster.utils.LogUtil;

public class Cheater {
    private static final String TAG = Cheater.class.getSimpleName();
    private boolean isNeedRemoveAd = false;
    private int testCount = 0;
    private boolean isShowSplash = false;

    public static Cheater getInstance() {
        return SingletonPatternHolder.INSTANCE;
    }

    private static class SingletonPatternHolder {
        private static final Cheater INSTANCE = new Cheater();
    }

    public void autoConfig(Context context) {
        VersionController.INSTANCE.setDebugEnabled(true);
        String version = "5.21.2-huawei".replace("-debug", "");
        VersionController.INSTANCE.fetchOnlineVersion(context,
                "com.bravidor.speedtestmaster",
                version,
                () -> FirebaseInstanceId.getInstance().getId(),
                new VersionCheckListener() {
                    @Override
                    public void isVersionOnline(String onlineVersion, String localVersion, boolean alreadyOnline) {
                        LogUtil.d(TAG, "====>fetchOnlineVersion.isVersionOnline: " + alreadyOnline);
                        isShowSplash = alreadyOnline;
                        if (!alreadyOnline) {
                            isNeedRemoveAd = true;
                            removeAd();
                        }
                    }

                    @Override
                    public boolean onCacheResult(String onlineVersion, String localVersion, boolean alreadyOnline) {
                        LogUtil.d(TAG, "====>fetchOnlineVersion.onCacheResult: " + alreadyOnline);
                        isShowSplash = alreadyOnline;
                        if (!alreadyOnline) {
                            isNeedRemoveAd = true;
                            removeAd();
                        }
                        return false;
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.d(TAG, "====>fetchOnlineVersion.onError: " + e);
                    }
                });
    }

    public boolean isChecking() {
        return isRemoveAd() && isNeedRemoveAd;
    }


    // Shows the ad on every second call while ads are being removed
    public boolean isShowInterstitialResultAd() {
        if (!isRemoveAd()) {
            return true;
        }
        testCount += 1;
        return testCount % 2 == 0;
    }

    public boolean isShowSplash() {
        if (isRemoveAd()) {
            LogUtil.d(TAG, "====>fetchOnlineVersion.isShowSplash: " + isShowSplash);
            return isShowSplash;
        }
        return true;
    }

    private boolean isRemoveAd() {
        return true;
    }

    public void removeAd() {
        if (isChecking()) {
            AdHelper.clearAdCache();
        }
    }
}
