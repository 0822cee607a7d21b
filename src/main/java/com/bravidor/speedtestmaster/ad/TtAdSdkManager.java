/*
 * Initializes TTAdSdk when constructed and maps numeric ad types to controller classes. The
 * constructor passes the config from buildAdConfig together with a custom controller that reports
 * location, phone state, external write and Wi-Fi state as unavailable. createAd then picks a
 * controller class by adType. AdManager builds one instance inside its singleton.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.ad.tt.NativeExpressAd;
import com.bravidor.speedtestmaster.ad.tt.PangleSplashAd;
import com.bravidor.speedtestmaster.ad.tt.RewardVideoAd;
import com.bravidor.speedtestmaster.ad.tt.TtFullScreenVideoAd;

public class TtAdSdkManager {

    public TtAdSdkManager() {
        // 初始化广告sdk
        TTAdSdk.init(SpeedTestApplication.getInstance(), buildAdConfig()).setCustomController(new TTCustomController() {
            // All four answers are false, so the SDK is told these capabilities are unavailable
            // even when PermissionActivity obtained the matching permissions.
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }
        });
    }

    /**
     * 配置广告sdk参数 当前为debug模式
     */
    private TTAdConfig buildAdConfig() {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName(SpeedTestApplication.getInstance().getString(R.string.app_name))
                .titleBarTheme(-1)
                .useTextureView(true)
                .allowShowNotify(false)
                .debug(true)
                .directDownloadNetworkType(4, 1, 2, 3, 5)
                .supportMultiProcess(false)
                .build();
    }

    /**
     * 创建一个广告控制对象
     *
     * @param activity     Activity
     * @param adType 广告的类型
     * @param adId         广告的id
     * @return controller
     */
    public AdController createAd(Activity activity, int adType, String adId) {
        // Stays null when no case matches.
        AdController adController = null;
        // adType must match AdScene ids: 0 full-screen, 1 native express, 2 reward video, 3
        // splash. Any other value returns null.
        switch (adType) {
            case 0:
                adController = new TtFullScreenVideoAd(activity, adId);
                break;
            case 1:
                adController = new NativeExpressAd(activity, adId);
                break;
            case 2:
                adController = new RewardVideoAd(activity, adId);
                break;
            case 3:
                adController = new PangleSplashAd(activity, adId);
                break;
        }
        return adController;
    }

}
