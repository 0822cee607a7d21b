/*
 * Wraps a GDT native express ad: it loads the ad into a cached view and places that view into a
 * caller's container. show uses the cached view while it is younger than CACHE_DURING. Otherwise
 * show logs why it failed, remembers the container and starts a load, and onADLoaded then shows
 * the new view in that container. The SDK listener methods update the loading flag and the cached
 * view, notify the event listener and log Firebase events with the unit ID. A status of UNKNOWN
 * blocks loading.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.bravidor.speedtestmaster.ad.interfaces.IAdEventListener;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.List;

public class GDTNativeAd implements IBaseAd, NativeExpressAD.NativeExpressADListener {
    private static String TAG = "GDTNativeAd";
    /**
     * Cache lifetime in milliseconds: 2,000,000 ms, about 33 minutes after a load.
     */
    private static int CACHE_DURING = 2 * 1000 * 1000;
    private NativeExpressAD mNativeExpressAD;
    private NativeExpressADView mNativeExpressADView;
    /**
     * Load time of the cached view. It stays 0 until the first load, so an unfilled cache counts
     * as expired.
     */
    private long mCachetime = 0L;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity mContext;
    private String mAdId;
    /**
     * Container remembered by a failed show; while it is set, each later load is shown there
     * automatically.
     */
    private ViewGroup mParent;
    private Bundle mBundle;
    private IAdEventListener adEventListener;
    private boolean isLoading = false;
    private long loadingTime;
    private int status;

    public GDTNativeAd(Activity context, String adId) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mBundle = new Bundle();
        mBundle.putString("unit_id", adId);
        mContext = context;
        mAdId = adId;
    }

    public void prepare() {
        preloadAD();
    }

    /**
     * A view can have only one parent, so it is removed from any earlier container before being
     * added; layoutId is not used. Example: for an ad loaded at t=0, a show at 1,000,000 ms
     * displays it, while a show at 2,000,000 ms logs CACHE_EXPIRED and starts a reload.
     */
    public boolean show(ViewGroup parent, int layoutId) {
        if (mNativeExpressADView != null &&
                System.currentTimeMillis() - mCachetime < CACHE_DURING) {

            LogUtil.d(TAG, "Native AD is shown");
            try {
                if (parent.getChildCount() > 0) {
                    parent.removeAllViews();
                }
                if (mNativeExpressADView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mNativeExpressADView.getParent()).removeView(mNativeExpressADView);
                }
                parent.addView(mNativeExpressADView);
                parent.setVisibility(View.VISIBLE);
                mNativeExpressADView.render();
                AppUtil.logAdShowEvent(mBundle.getString("unit_id"), true, ADShowStatus.SUCCESS.getValue());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        logAdShowEvent();
        mParent = parent;
        preloadAD();
        return false;
    }

    @Override
    public boolean isReady() {
        // Unlike show, a miss here only logs the reason and starts no load.
        if (mNativeExpressADView != null &&
                System.currentTimeMillis() - mCachetime < CACHE_DURING) {
            return true;
        }

        logAdShowEvent();
        return false;
    }

    /**
     * Logs LOAD_NOT_COMPLETED while a load is running, otherwise CACHE_EXPIRED if the cache is
     * stale or was never filled; in any other case nothing is logged.
     */
    private void logAdShowEvent() {
        String unitId = mBundle.getString("unit_id");
        if (isLoading) {
            AppUtil.logAdShowEvent(unitId, false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
        } else if (System.currentTimeMillis() - mCachetime >= CACHE_DURING) {
            AppUtil.logAdShowEvent(unitId, false, ADShowStatus.CACHE_EXPIRED.getValue());
        }
    }

    public boolean show() {
        throw new Error("using show(ViewGroup parent)");
    }

    public void adEventListener(IAdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    /**
     * Also clears the remembered container, so a later load is not shown automatically.
     */
    public void destroy() {
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
            mNativeExpressADView = null;
        }
        mParent = null;
        isLoading = false;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private void preloadAD() {
        if (status == ADStatus.UNKNOWN) {
            return;
        }

        if (isLoading && System.currentTimeMillis() - loadingTime >= 30000) {
            isLoading = false;
        }

        // Loads when no view is cached or the cached one is older than CACHE_DURING; each load
        // creates a new NativeExpressAD and asks it for one ad.
        if (!isLoading &&
                (mNativeExpressADView == null ||
                        System.currentTimeMillis() - mCachetime >= CACHE_DURING)) {

            isLoading = true;
            loadingTime = System.currentTimeMillis();
            mNativeExpressAD = new NativeExpressAD(mContext, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), ADConstants.GDT_APPID, mAdId, this);
            mNativeExpressAD.loadAD(1);
            mFirebaseAnalytics.logEvent("ad_load_c", mBundle);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        isLoading = false;

        Bundle bundle = new Bundle();
        bundle.putString("unit_id", mAdId);
        bundle.putInt("errorCode", error.getErrorCode());
        mFirebaseAnalytics.logEvent("ad_load_fail_c", bundle);

        LogUtil.d(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        isLoading = false;

        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
            mNativeExpressADView = null;
        }
        // Takes the first view in the list, so the SDK must deliver at least one; any older view
        // was already destroyed just above.
        mNativeExpressADView = list.get(0);
        mCachetime = System.currentTimeMillis();

        LogUtil.d(TAG, "Native AD loaded");

        // Finishes a show that failed while this load was pending; the 0 for layoutId is ignored
        // by show.
        if (mParent != null) {
            show(mParent, 0);
        }
        mFirebaseAnalytics.logEvent("ad_load_success_c", mBundle);
        if (adEventListener != null) {
            adEventListener.onAdReady();
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
        mFirebaseAnalytics.logEvent("ad_impression_c", mBundle);
        if (adEventListener != null) {
            adEventListener.onAdImpression();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        mFirebaseAnalytics.logEvent("ad_click_c", mBundle);
        // The listener hears about a click as onAdOpened.
        if (adEventListener != null) {
            adEventListener.onAdOpened();
        }
    }

    /**
     * Empties and hides the container and drops the view, so the next show starts a new load.
     */
    @Override
    public void onADClosed(NativeExpressADView view) {
        if (mParent != null && mParent.getChildCount() > 0) {
            mParent.removeAllViews();
            mParent.setVisibility(View.GONE);
        }
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
            mNativeExpressADView = null;
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {
    }

}
