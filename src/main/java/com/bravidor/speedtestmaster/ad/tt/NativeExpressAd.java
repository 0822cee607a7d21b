/*
 * Loads one native express ad for a unit through the TT ad SDK and renders it into a caller's
 * ViewGroup, logging load, impression, click, render-failure and return-from-click events.
 * showInContainer renders an already loaded ad; otherwise it stores the container and layout id
 * and starts a load, and onNativeExpressAdLoad renders into them once the ad arrives. Each loaded
 * ad is rendered once, because showInContainer clears adLoaded and the next show starts a new
 * load. A load with no callback after 30 seconds is treated as stuck, so preload may start
 * another.
 */
package com.bravidor.speedtestmaster.ad.tt;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.ad.AdStatus;
import com.bravidor.speedtestmaster.ad.AdController;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Native express ad that renders into a caller's container. adLoaded means an ad has loaded and is
 * not yet rendered. pendingLayoutId holds a layout id to show into once a load finishes, and -1
 * means none.
 */
public class NativeExpressAd extends AdController {
    private TTAdNative ttAdNative;
    private static String TAG = "NativeExpressAd";
    private TTNativeExpressAd expressAd;
    private Activity activity;
    private boolean adLoaded = false;
    private boolean loading = false;
    private String unitId;
    private Bundle extras;
    private AdSlot adSlot;
    private boolean clicked = false;
    private long clickTime = 0;
    private long loadStartTime;
    private ViewGroup container;
    private int pendingLayoutId;

    public NativeExpressAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        extras = new Bundle();
        extras.putString("unit_id", unitId);
        ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // The express view width is the screen width in dp minus 16, e.g. 344 on a 360 dp screen.
        // Only one ad is requested, so only the first list entry is used.
        adSlot = new AdSlot.Builder()
                .setCodeId(unitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DensityUtil.getExactScreenWidthDip(this.activity) - 16, 0)
                .setImageAcceptedSize(640, 320)
                .build();
    }

    /**
     * The callbacks capture the container argument, not the field, so rendering goes where
     * showInContainer asked even if requestAd later clears the field.
     */
    private void bindInteraction(final ViewGroup container, TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View adView, int adType) {
                LogUtil.d(TAG, "onAdClicked");
                AppUtil.logEvent("ad_click_c", extras);
                // clicked and clickTime are read in resume to log how long the user was away after
                // the click.
                NativeExpressAd.this.clicked = true;
                clickTime = System.currentTimeMillis();
            }

            @Override
            public void onAdShow(View adView, int adType) {
                LogUtil.d(TAG, "onAdShow");
                AppUtil.logEvent("ad_impression_c", extras);
            }

            @Override
            public void onRenderSuccess(View adView, float width, float height) {
                LogUtil.d(TAG, "onRenderSuccess");
                // Clearing first leaves the container holding only this ad view.
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRenderFail(View adView, String eMsg, int eCode) {
                // A render failure is logged under the same event as a load failure. adLoaded was
                // already cleared in showInContainer, and the container is left as is.
                LogUtil.d(TAG, String.format(Locale.getDefault(), "onNoAD，eCode = %d, eMsg = %s", eCode, eMsg));

                Bundle params = new Bundle();
                params.putString("unit_id", unitId);
                params.putInt("errorCode", eCode);
                AppUtil.logEvent("ad_load_fail_c", params);
            }
        });
    }

    /**
     * Choosing a dislike option empties the container but leaves its visibility unchanged.
     */
    private void bindDislike(final ViewGroup container, TTNativeExpressAd expressAd) {
        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {

            @Override
            public void onSelected(int position, String value) {
                container.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {
            }
        });
    }

    /**
     * Rendering after a load needs a stored container, a layout id above 0 (the -1 set by
     * requestAd and destroy blocks it) and a live activity. API 17 and later checks isDestroyed,
     * older versions check isFinishing.
     */
    private boolean canShow() {
        if (container != null && pendingLayoutId > 0 && activity != null) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    ? !activity.isDestroyed()
                    : !activity.isFinishing();
        }
        return false;
    }

    private void preload() {
        // Stuck-load guard. Example: a load started at t=0 with no callback yet; a call at t=29 s
        // does nothing, while at t=30 s loading is cleared and a new load starts.
        if (loading && System.currentTimeMillis() - loadStartTime >= 30 * 1000) {
            loading = false;
        }
        // At most one load is in flight, and no load starts while an unshown ad is held.
        if (!loading && !adLoaded) {
            LogUtil.d(TAG, "preload");
            loading = true;
            loadStartTime = System.currentTimeMillis();
            //load ad
            AppUtil.logEvent("ad_load_c", extras);

            ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String eMsg) {
                    LogUtil.d(TAG, String.format(Locale.getDefault(), "onError，eCode = %d, eMsg = %s", code, eMsg));

                    adLoaded = false;
                    loading = false;

                    Bundle params = new Bundle();
                    params.putString("unit_id", unitId);
                    params.putInt("errorCode", code);
                    AppUtil.logEvent("ad_load_fail_c", params);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> expressAdList) {
                    loading = false;
                    // On an empty result the pending container and layout id stay set, so a later
                    // load can still render into them.
                    if (CollectionUtils.isEmpty(expressAdList)) {
                        adLoaded = false;
                        return;
                    }
                    adLoaded = true;
                    LogUtil.d(TAG, "onNativeExpressAdLoad");
                    NativeExpressAd.this.expressAd = expressAdList.get(0);
                    // The ad renders immediately only if a show was requested earlier; otherwise
                    // it waits for the next showInContainer call.
                    if (canShow()) {
                        showInContainer(container, pendingLayoutId);
                    }
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        // True while a load is in flight, so callers treat a pending load as ready.
        return adLoaded || loading;
    }

    @Override
    public void destroy() {
        LogUtil.d(TAG, "onDestroy");

        adLoaded = false;
        loading = false;
        loadStartTime = -1;
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        // Clearing the pending target keeps a load that finishes after destroy from rendering.
        container = null;
        pendingLayoutId = -1;
    }

    @Override
    public void resume() {
        super.resume();

        //resume
        LogUtil.d(TAG, "onResume");
        // The return is logged once per click, with the time from the click to this resume.
        if (clicked) {
            LogUtil.d(TAG, "isClicked = true");
            clicked = false;
            long durationMs = System.currentTimeMillis() - clickTime;
            Bundle params = new Bundle();
            params.putString("unit_id", unitId);
            params.putLong("duration", durationMs);
            AppUtil.logEvent("ad_back_c", params);
        }
    }

    @Override
    public void requestAd() {
        // Dropping the pending target means this load only prefetches and will not render into a
        // container from an earlier show.
        container = null;
        pendingLayoutId = -1;
        preload();
    }

    @Override
    public boolean showInContainer(ViewGroup container, int layoutResId) {
        LogUtil.d(TAG, "show");
        // render is asynchronous; the view is added in onRenderSuccess. adLoaded is cleared right
        // away, so the same ad is not rendered twice.
        if (adLoaded && expressAd != null) {
            AppUtil.logAdShowEvent(unitId, true, AdStatus.SUCCESS.getCode());
            container.removeAllViews();
            bindInteraction(container, expressAd);
            bindDislike(container, expressAd);
            expressAd.render();
            adLoaded = false;
        } else {
            AppUtil.logAdShowEvent(unitId, false, AdStatus.LOAD_NOT_COMPLETED.getCode());
            this.container = container;
            // layoutResId is not inflated here; it only serves as the above-0 check in canShow and
            // is passed back when the load completes.
            pendingLayoutId = layoutResId;
            preload();
        }
        // Returns true even when only a load was started.
        return true;
    }
}
