/*
 * Implements the BaseTestFragment hooks for the main test tab. At test start, users whose category
 * is not VIP get an interstitial prepared and a native result ad built; showing a result sets two
 * application-wide flags. The remaining download and boost hooks do nothing here.
 */
package com.bravidor.speedtestmaster.fragment;

import android.os.Bundle;
import android.os.Message;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.ADType;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.premium.proxy.ProxyManager;

import java.util.List;

public class SpeedTestFragment extends BaseTestFragment {

    @Override
    public void showBoostResult(Message message) {
    }


    @Override
    public void onShowResult() {
        // Static flags on the application object, set so that other screens can act after this
        // test result.
        SpeedTestApplication.sShowRateBox = true;
        SpeedTestApplication.sBackFromTestResult = true;
    }

    @Override
    public void atStartTest() {

        ProxyManager.getInstance().proxyUser(category -> {
            // Only VIP users skip ads; CLASSIC and every other category still load both.
            if (category != UserCategory.VIP) {
                prepare(getString(R.string.interstitial_ad_unit_id));
                buildAd(ADType.NATIVE, getString(R.string.native_result_page_ad_unit_id));
            }

        });
    }

    @Override
    protected void logEvent() {
        Bundle params = new Bundle();
        params.putString("Page", "TabMain");
        // Tagged with page "TabMain" so this no-network alert is told apart from other test
        // screens in the logs.
        AppUtil.logEvent("Test_Fail_NoNetAlert_Show", params);
    }


    @Override
    protected List<AdScene> getAdSceneTypes() {
        return null;
    }

    @Override
    protected void atDownloadStart() {
    }

    @Override
    protected void atTestDownloadDone() {
    }
}
