/*
 * Wraps a native ad that is loaded one at a time, kept as fresh for 30 minutes, and rendered into
 * a layout that the caller inflates on each show. show() inflates the template and, if a fresh ad
 * is held, attaches it and fills in icon, image, title, description and button text; otherwise it
 * remembers the parent and layout and starts a load. The onADLoaded callback then replays show()
 * with those saved values. isLoaded and mCachetime together decide freshness in show(), isReady(),
 * logAdShowEvent() and preloadAD(), and no load starts while status equals ADStatus.UNKNOWN. Load,
 * failure and show outcomes are reported to Firebase Analytics under the unit id held in mBundle.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.interfaces.IAdEventListener;
import com.bravidor.speedtestmaster.ad.interfaces.IStatefulAd;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.List;

public class GDTNativeUnifiedAD implements IStatefulAd {

    private static final int AD_COUNT = 1;
    private Activity mContext;
    private NativeAD mNativeAD;
    private NativeAdContainer mNativeAdContainer;
    private NativeADDataRef mNativeADDataRef;
    /**
     * Stays 0 until the first ad arrives, and is reset to the arrival time on every successful
     * load.
     */
    private long mCachetime = 0;
    /**
     * 1800000 ms is 30 minutes, so an ad loaded at time t counts as fresh while now - t < 1800000.
     */
    private static long CACHE_DURING = 1800000;

    private AQuery aq;
    /**
     * A pending show request is held in mLayoutId and mParent; a layout id of 0 means no request
     * is pending.
     */
    private int mLayoutId = 0;
    private ViewGroup mParent;
    private IAdEventListener adEventListener;

    private boolean isLoaded = false;

    private String mAdId;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle mBundle;

    private int status;

    private static String TAG = GDTNativeUnifiedAD.class.getSimpleName();

    public GDTNativeUnifiedAD(Activity context, String adId) {
        this.mContext = context;
        this.mAdId = adId;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mBundle = new Bundle();
        // Every load and show event in this class reuses this bundle, so each event carries the
        // same unit_id.
        mBundle.putString("unit_id", adId);

        LogUtil.d(TAG, "Native Unified mAdId: " + mAdId);
    }

    @Override
    public void prepare() {
        preloadAD();
    }

    @Override
    public boolean show() {
        // Native ads need a parent and a layout, so only the two-argument show() can be used.
        throw new Error("using show(ViewGroup parent)");
    }

    @Override
    public boolean show(ViewGroup parent, int layoutId) {
        // The template is inflated, and mNativeAdContainer and aq are rebound, before the
        // freshness check, so this happens even when the ad is not shown. Passing false for attach
        // means the view is added to the parent by hand below.
        View unifiedAdView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        applyUnifiedViewToTemplates(unifiedAdView);

        if (isLoaded && (System.currentTimeMillis() - mCachetime) < CACHE_DURING) {
            LogUtil.d(TAG, "Native Unified AD is shown");

            try {
                // Clearing the parent first leaves this ad view as its only child, even when
                // show() runs again from onADLoaded.
                parent.removeAllViews();
                parent.addView(unifiedAdView);
                // The view must already be in the parent when its fields are filled and the
                // exposure is reported.
                populateNativeAdView();
                AppUtil.logAdShowEvent(mBundle.getString("unit_id"), true, ADShowStatus.SUCCESS.getValue());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            logAdShowEvent();

            // Saving the parent and layout lets onADLoaded call show() again once the requested ad
            // arrives.
            mParent = parent;
            mLayoutId = layoutId;
            preloadAD();
            return false;
        }
    }

    @Override
    public void destroy() {
        // Clearing the pending request stops a later load from drawing into the old parent; the
        // NativeAD instance itself is kept.
        isLoaded = false;
        mParent = null;
        mLayoutId = 0;
    }

    @Override
    public void adEventListener(IAdEventListener listener) {
        adEventListener = listener;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }


    private void applyUnifiedViewToTemplates(View unifiedAdView) {
        mNativeAdContainer = unifiedAdView.findViewById(R.id.native_ad_container);
        aq = new AQuery(mNativeAdContainer);
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean isReady() {
        if (isLoaded && (System.currentTimeMillis() - mCachetime) < CACHE_DURING) {
            return true;
        } else {
            // A negative answer here also logs a failed-show event with its reason, so each
            // isReady() call that returns false counts as a failed attempt.
            logAdShowEvent();
            return false;
        }
    }

    private void logAdShowEvent() {
        String adsId = mBundle.getString("unit_id");
        // The reasons are checked in order, not-loaded before expired; a loaded, fresh ad logs
        // nothing. For example, an ad loaded at 1000 and checked at 1801000 is 1800000 ms old,
        // which is not below CACHE_DURING, so CACHE_EXPIRED is logged.
        if (!isLoaded) {
            AppUtil.logAdShowEvent(adsId, false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
        } else if ((System.currentTimeMillis() - mCachetime) >= CACHE_DURING) {
            AppUtil.logAdShowEvent(adsId, false, ADShowStatus.CACHE_EXPIRED.getValue());
        }
    }

    private void preloadAD() {
        // An UNKNOWN status blocks all loading.
        if (status == ADStatus.UNKNOWN) {
            return;
        }
        // A request goes out only when no ad is held or the held one has expired, so a fresh ad is
        // never replaced.
        if (!isLoaded || ((System.currentTimeMillis() - mCachetime) >= CACHE_DURING)) {
            mFirebaseAnalytics.logEvent("ad_load_c", mBundle);
            getNativeUnifiedAD().loadAD(AD_COUNT);
        }
    }

    private NativeAD getNativeUnifiedAD() {
        // The SDK object and its listener are created on the first load and then reused for every
        // later loadAD call.
        if (mNativeAD == null) {


            mNativeAD = new NativeAD(mContext, ADConstants.GDT_APPID, mAdId, new NativeAD.NativeAdListener() {
                @Override
                public void onNoAD(AdError adError) {
                    // A failed load clears isLoaded, so an earlier ad is no longer shown even if
                    // it is within its 30 minutes.
                    isLoaded = false;

                    Bundle bundle = new Bundle();
                    bundle.putString("unit_id", mAdId);
                    bundle.putInt("errorCode", adError.getErrorCode());
                    mFirebaseAnalytics.logEvent("ad_load_fail_c", bundle);

                    LogUtil.d(TAG, String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                }

                @Override
                public void onADLoaded(List<NativeADDataRef> adList) {
                    LogUtil.d(TAG, "onADLoaded");
                    // An empty or null list leaves the previous ad, timestamp and flag unchanged.
                    if (CollectionUtils.isEmpty(adList)) {
                        return;
                    }

                    mCachetime = System.currentTimeMillis();
                    isLoaded = true;

                    // Only the first item is kept, because AD_COUNT asks for one ad.
                    mNativeADDataRef = adList.get(0);

                    // The replay now takes the attach branch of show() because the ad was just
                    // stamped as fresh. The pending fields are not cleared, so every later load
                    // draws into the same parent again until destroy().
                    if (mParent != null && mLayoutId != 0) {
                        show(mParent, mLayoutId);
                    }
                }

                @Override
                public void onADStatusChanged(NativeADDataRef adItem) {
                    LogUtil.d(TAG, "onADStatusChanged");
                    // aq exists only after a show() has inflated a template; this keeps the button
                    // label in step with the item's reported status.
                    if (aq != null) {
                        aq.id(R.id.install).text(getADButtonText());
                    }
                }

                @Override
                public void onADError(NativeADDataRef adItem, AdError error) {
                    LogUtil.d(TAG, "onADError");
                }

            });
        }
        return mNativeAD;
    }

    private void populateNativeAdView() {
        if (aq != null && mNativeADDataRef != null) {
            aq.id(R.id.logo).image(mNativeADDataRef.getIconUrl(), false, true);
            // The poster view is optional in the layout, while logo, title, desc and install are
            // set without checks.
            if (aq.id(R.id.poster).isExist()) {
                aq.id(R.id.poster).image(mNativeADDataRef.getImgUrl(), false, true);
            }
            aq.id(R.id.title).text(mNativeADDataRef.getTitle());
            aq.id(R.id.desc).text(mNativeADDataRef.getDesc());
            aq.id(R.id.install).text(getADButtonText());

            // Exposure is reported against the container, and clicks on the install button are
            // passed on to the SDK item.
            mNativeADDataRef.onExposured(mNativeAdContainer);

            aq.id(R.id.install).clicked(v -> mNativeADDataRef.onClicked(v));
        }
    }

    private String getADButtonText() {
        // A placeholder label is used when no ad has arrived yet or there is no context.
        if (mNativeADDataRef == null || mContext == null) {
            return "……";
        }
        if (!mNativeADDataRef.isAPP()) {
            return mContext.getString(R.string.details); // 如果不是app类广告，则显示“查看详情”
        }

        // Each app status code selects a string resource; codes not listed fall through to the
        // details label.
        switch (mNativeADDataRef.getAPPStatus()) {
            case 0:
                return mContext.getString(R.string.download);
            case 1:
                return mContext.getString(R.string.launch);
            case 2:
                return mContext.getString(R.string.update);
            case 4:
                String adText = mContext.getString(R.string.downloading);
                // The progress is appended only when it is positive; for example, a progress of 37
                // gives the downloading text followed by "37%".
                if (mNativeADDataRef.getProgress() > 0) {
                    adText += mNativeADDataRef.getProgress() + "%";
                }
                return adText;
            case 8:
                return mContext.getString(R.string.download_completed);
            case 16:
                return mContext.getString(R.string.download_failed);
            default:
                return mContext.getString(R.string.details);
        }
    }
}
