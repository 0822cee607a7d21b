/*
 * Fragment base with helpers for building, preloading, showing, resuming and destroying ads held
 * by the AdManage singleton, each looked up by its pid. buildAd creates the ad against the host
 * activity and prepares it at once; the other helpers fetch the ad by pid and do nothing when none
 * is found, so the ad must be built before they take effect.
 */
package com.bravidor.speedtestmaster.base;

import android.view.ViewGroup;

import com.bravidor.speedtestmaster.ad.AdManage;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.ad.interfaces.IStatefulAd;
import com.bravidor.speedtestmaster.swipe2finish.enhance.SwipeBackFragment;

public class BaseAdSwipeBackFragment extends SwipeBackFragment {

    /**
     * 广告构建方法, 并预加载
     */
    protected void buildAd(int type, String pid){
        // Skips silently while the fragment is not attached, since there is no activity to build
        // against.
        if (getActivity() != null) {
            IBaseAd ad = AdManage.getInstance().buildAD(getActivity(), type, pid);
            if (ad != null) {
                ad.prepare();
            }
        }
    }

    protected void prepare(String pid) {
        IBaseAd ad = AdManage.getInstance().getAD(pid);
        if (ad != null) {
            ad.prepare();
        }
    }

    protected void onAdShow(String pid, ViewGroup container, int layoutId) {
        IBaseAd ad = AdManage.getInstance().getAD(pid);
        if (ad != null) {
            // The boolean result of show is ignored, so a failed show is not reported.
            ad.show(container, layoutId);
        }
    }

    protected void onAdResume(String pid) {
        IBaseAd ad = AdManage.getInstance().getAD(pid);
        // Only stateful ads are resumed; plain ads and a missing pid both fail the instanceof
        // check and are skipped.
        if (ad instanceof IStatefulAd) {
            ((IStatefulAd) ad).onResume();
        }
    }

    protected void onAdDestroy(String pid) {
        IBaseAd ad = AdManage.getInstance().getAD(pid);
        if (ad != null) {
            ad.destroy();
        }
    }
}
