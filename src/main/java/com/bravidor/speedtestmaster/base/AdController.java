/*
 * Decides, from the server's latest published version, whether the app's ad slots should be
 * removed, and reports an install source when they are. getOnlineVersion sends the package name,
 * platform and distribution channel. Its callback compares the installed version with the online
 * one. When the installed one is newer, or the request fails, it sets the shared isNeedRemoveAd
 * flag and calls removeAd. removeAd acts only after that flag has been set, and nothing here
 * clears it.
 */
package com.bravidor.speedtestmaster.base;

import android.provider.Settings;

import com.bravidor.speedtestmaster.application.SpeedTestApp;
import com.bravidor.speedtestmaster.ad.AdManager;
import com.bravidor.speedtestmaster.ad.AdPosition;
import com.bravidor.speedtestmaster.bean.InstallSourceRequestBody;
import com.bravidor.speedtestmaster.bean.OnlineVersionRequestBody;
import com.bravidor.speedtestmaster.bean.OnlineVersionResponse;
import com.bravidor.speedtestmaster.network.ApiCallback;
import com.bravidor.speedtestmaster.network.ApiRequest;
import com.bravidor.speedtestmaster.network.RequestManager;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class AdController {

    private final static String TAG = AdController.class.getSimpleName();

    /**
     * Starts false and is set to true by the version callback; once set it stays true for the life
     * of the singleton.
     */
    private boolean isNeedRemoveAd = false;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class SingletonPatternHolder {
        private static final AdController apiMethods = new AdController();
    }

    public static AdController getInstance() {
        return SingletonPatternHolder.apiMethods;
    }


    /**
     * 上报渠道
     */
    private void postInstallSource() {
        // Reports the device's ANDROID_ID, the installed app version and a fixed store identifier;
        // the request carries a null callback, so its outcome is not observed.
        String androidID = Settings.Secure.getString(SpeedTestApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        InstallSourceRequestBody requestBody = new InstallSourceRequestBody();
        requestBody.setAppUuid(androidID);
        requestBody.setAppVersion(SpeedTestUtils.getAppVersion());
        // 华为应用商店
        requestBody.setSource("com.huawei.appmarket");
        ApiRequest apiRequest = new ApiRequest(null);
        RequestManager.getInstance().postInstallSource(apiRequest, requestBody);
    }

    public void getOnlineVersion(String distChannel) {
        OnlineVersionRequestBody requestBody = new OnlineVersionRequestBody();
        requestBody.setAppDistChannel(distChannel);
        requestBody.setAppPackageName(SpeedTestApp.getInstance().getPackageName());
        requestBody.setAppPlatform("android");
        ApiRequest apiRequest = new ApiRequest(new ApiCallback<OnlineVersionResponse>() {
            @Override
            public void onNext(OnlineVersionResponse onlineVersionResponse) {
                LogUtil.d(TAG, "====>getOnlineVersion.onNext");
                String currentVersion = SpeedTestUtils.getAppVersion();
                // Positive only when the installed version is strictly higher, e.g. installed
                // 2.1.0 against online 2.0.9; an equal or lower installed version leaves the ads
                // in place.
                int result = compareAppVersion(currentVersion, onlineVersionResponse.getVersion());
                LogUtil.d(TAG, "====>current version: " + SpeedTestUtils.getAppVersion() + " online version: " + onlineVersionResponse.getVersion());
                if (result > 0) {
                    postInstallSource();
                    isNeedRemoveAd = true;
                    removeAd();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "====>getOnlineVersion.onError" + e);
                isNeedRemoveAd = true;
                removeAd();
            }

            @Override
            public void onFailed() {
                LogUtil.d(TAG, "====>getOnlineVersion.onFailed");
                isNeedRemoveAd = true;
                removeAd();
            }
        });
        RequestManager.getInstance().getOnlineVersion(apiRequest, requestBody);
    }

    /**
     * Removes the interstitial-result, splash and banner slots by their AdPosition values; while
     * the flag is false this does nothing.
     */
    public void removeAd() {
        if (isNeedRemoveAd) {
            AdManager.getInstance().removeAd(AdPosition.TT_INTERSTITIAL_RESULT.getValue());
            AdManager.getInstance().removeAd(AdPosition.TT_SPLASH.getValue());
            AdManager.getInstance().removeAd(AdPosition.BANNER.getValue());
        }
    }

    /**
     * Compares dotted version strings part by part; positive when v1 is higher than v2.
     */
    private static int compareAppVersion(String v1, String v2) {
        // split takes a regex, so the dot is escaped; a part that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // Missing trailing parts count as 0, so "2.0" equals "2"; parts compare numerically, so
        // "1.10" beats "1.9" at index 1 (10 > 9) and the result is 1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

}
