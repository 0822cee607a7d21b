/*
 * Routes scene requests to per-unit ad objects that AdManager caches by the scene's unit id.
 * loadAd fetches or creates the ad for a scene, and the other calls only act once getCachedAd
 * returns one for that unit id. isAdReady and showAd log a load-not-completed event when no ad is
 * cached, while preloadAd and setAdListener silently do nothing. Shows for scene id 0 are spaced
 * by this instance's AdShowLimiter. removeAllAds empties the cache, reloads every scene and then
 * reports success.
 */
package com.bravidor.speedtestmaster.ad.controller;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bravidor.speedtestmaster.ad.AdConfig;
import com.bravidor.speedtestmaster.ad.AdManager;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.ad.AdStatus;
import com.bravidor.speedtestmaster.ad.listener.AdListener;
import com.bravidor.speedtestmaster.api.RequestCallback;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.Cheater;

public class AdControllerImpl implements AdController {
    private Activity activity;
    /**
     * Held per controller instance, so the gap between scene-0 shows is tracked per controller,
     * not across the app.
     */
    private AdShowLimiter limiter;

    public AdControllerImpl(Activity activity) {
        this.limiter = new AdShowLimiter();
        this.activity = activity;
    }

    @Override
    public void init(RequestCallback callback) {
        // The first AdManager.getInstance() initializes the SDK.
        AdManager.getInstance();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public boolean isAdReady(@NonNull AdScene scene) {
        // A cached NativeExpressAd reports isLoaded while its load is still in flight, so true
        // here does not always mean an ad has arrived.
        boolean result = false;
        // The fully qualified name separates the per-unit ad class from this package's interface
        // of the same simple name.
        com.bravidor.speedtestmaster.ad.AdController adController = AdManager.getInstance().getCachedAd(scene.getUnitId());
        if (adController != null) {
            result = adController.isLoaded();
        } else {
            //load not complete
            AppUtil.logAdShowEvent(scene.getUnitId(), false, AdStatus.LOAD_NOT_COMPLETED.getCode());
        }
        return result;
    }

    @Override
    public void loadAd(@NonNull AdScene scene) {
        // Both the scene id and the unit id are passed, but every other method here looks the ad
        // up by unit id alone.
        AdManager.getInstance().getOrCreateAd(activity, scene.getId(), scene.getUnitId());
    }

    @Override
    public void preloadAd(@NonNull AdScene adScene) {
        // For the shown ad types, requestAd starts a new load. Nothing happens when the scene has
        // no cached ad.
        com.bravidor.speedtestmaster.ad.AdController adController = AdManager.getInstance().getCachedAd(adScene.getUnitId());
        if (adController != null) {
            adController.requestAd();
        }
    }

    @Override
    public void removeAllAds(final RequestCallback callback) {
        // The cache is cleared before the loop, so each loadAd call below runs against an empty
        // cache.
        AdManager.getInstance().clearCache();
        for (AdScene scene: AdScene.values()) {
            loadAd(scene);
        }
        Cheater.getInstance().removeAd();
        // Success is reported unconditionally; no step above has a failure path back to the
        // callback.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void setAdListener(@NonNull AdScene scene, AdListener listener) {
        com.bravidor.speedtestmaster.ad.AdController adController = AdManager.getInstance().getCachedAd(scene.getUnitId());
        if (adController != null) {
            adController.setAdListener(listener);
        }
    }

    @Override
    public void showAd(@NonNull AdScene scene, AdConfig config) {
        com.bravidor.speedtestmaster.ad.AdController adController = AdManager.getInstance().getCachedAd(scene.getUnitId());
        if (adController != null) {
            // The switch is on the numeric scene id; an id with no case falls through, showing
            // nothing and logging nothing.
            switch (scene.getId()) {
                case 3:
                    // Scene 3 needs container, layout id and close view from config, so config
                    // must be non-null for this scene.
                    adController.showWithView(config.getContainer(), config.getLayoutResId(), config.getCloseView());
                    break;
                case 1:
                    adController.showInContainer(config.getContainer(), config.getLayoutResId());
                    break;
                case 2:
                    // Scene 2 ignores the result of show and is not throttled.
                    adController.show();
                    break;
                case 0:
                    // Scene 0 shows only when more than 30 s have passed since the last successful
                    // show, and the time is recorded only if show returns true, so a failed show
                    // does not start a new gap. Example: a show at t=0 s, a request at t=20 s logs
                    // FREQUENCY_LIMIT, and a request at t=31 s shows.
                    if (limiter.isIntervalElapsed()) {
                        if (adController.show()) {
                            limiter.recordShowTime();
                        }
                    } else {
                        //frequency limit
                        AppUtil.logAdShowEvent(scene.getUnitId(), false, AdStatus.FREQUENCY_LIMIT.getCode());
                    }

                    break;
            }
        } else {
            //load not completed
            AppUtil.logAdShowEvent(scene.getUnitId(), false, AdStatus.LOAD_NOT_COMPLETED.getCode());
        }
    }
}
