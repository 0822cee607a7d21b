package com.bravidor.speedtestmaster.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.ad.AdManage;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.ad.AdLifecycleObserver;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.ad.controller.AdController;
import com.bravidor.speedtestmaster.ad.controller.AdControllerImpl;

import java.util.List;

public abstract class BaseAdFragment extends Fragment {

    private AdLifecycleObserver adLifecycleObserver;
    private AdController adInvocation;

    protected abstract List<AdScene> getAdSceneTypes();

    protected AdController getAdInvocation() {
        if (adInvocation == null) {
            adInvocation = new AdControllerImpl(getActivity());
        }
        return adInvocation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInvocation = new AdControllerImpl(getActivity());
    }

    public BaseAdFragment() {
        if (!CollectionUtils.isEmpty(getAdSceneTypes())) {
            adLifecycleObserver = new AdLifecycleObserver(getAdSceneTypes());
            getLifecycle().addObserver(adLifecycleObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLifecycleObserver != null) {
            getLifecycle().removeObserver(adLifecycleObserver);
        }
    }

    // Members called by toolbox/ToolsFragment, whose ads go through AdManage
    protected void logEvent() {
    }

    /**
     * Builds and preloads the ad of that place; nothing while detached.
     */
    protected void buildAd(int type, String pid) {
        if (getActivity() != null) {
            IBaseAd ad = AdManage.getInstance().buildAD(getActivity(), type, pid);
            if (ad != null) {
                ad.prepare();
            }
        }
    }

    /**
     * Shows the place's interstitial when one is ready and may show now, else builds one for
     * later.
     */
    protected void showInterstitialAd(int type, String pid) {
        IBaseAd ad = AdManage.getInstance().getAD(pid);
        if (ad != null && ad.isReady() && AdManage.getInstance().interstitialShouldShow()) {
            ad.show();
            AdManage.getInstance().interstitialShown();
        } else {
            buildAd(type, pid);
        }
    }
}
