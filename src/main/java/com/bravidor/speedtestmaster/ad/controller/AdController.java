/*
 * Interface for scene-based ad operations: callers load, preload, check, listen to and show ads
 * per AdScene, and clear them all, with init and removeAllAds reporting back through a
 * RequestCallback.
 */
package com.bravidor.speedtestmaster.ad.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.ad.AdConfig;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.ad.listener.AdListener;
import com.bravidor.speedtestmaster.api.RequestCallback;

public interface AdController {

    /**
     * Makes sure the ad SDK is set up, then reports success to the callback.
     */
    void init(RequestCallback callback);

    boolean isAdReady(@NonNull AdScene scene);

    void loadAd(@NonNull AdScene adScene);

    void preloadAd(@NonNull AdScene adScene);

    void removeAllAds(RequestCallback callback);

    void setAdListener(@NonNull AdScene scene, AdListener listener);

    /**
     * The implementation in this package reads config only for scene ids 3 and 1, so for the other
     * scenes it may be null.
     */
    void showAd(@NonNull AdScene scene, @Nullable AdConfig config);
}
