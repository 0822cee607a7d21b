/*
 * Passes host lifecycle events on to cached ad controllers for a fixed list of scenes. On resume,
 * pause and destroy it looks up each scene's unit id in the AdManager cache and calls the matching
 * controller method. Other events are only logged. Scenes with no cached controller are skipped,
 * so the observer can be registered before any ad is created.
 */
package com.bravidor.speedtestmaster.ad;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdLifecycleObserver implements DefaultLifecycleObserver {
    private static final String TAG = AdLifecycleObserver.class.getSimpleName();
    private List<AdScene> scenes = new ArrayList<>();

    /**
     * Copies the caller's list, so later changes to it have no effect; a null list makes addAll
     * throw.
     */
    public AdLifecycleObserver(List<AdScene> adSceneTypes) {
        scenes.clear();
        scenes.addAll(adSceneTypes);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        LogUtil.d(TAG, "onCreate");
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        LogUtil.d(TAG, "onStart");
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        LogUtil.d(TAG, "onResume");
        for (AdScene scene : scenes) {
            if (scene != null) {
                // Only controllers already created through getOrCreateAd are found, and scenes
                // that share a unit id reach the same controller.
                AdController adController = AdManager.getInstance().getCachedAd(scene.getUnitId());
                if (adController != null) {
                    adController.resume();
                }
            }
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        LogUtil.d(TAG, "onPause");
        for (AdScene scene : scenes) {
            if (scene != null) {
                AdController adController = AdManager.getInstance().getCachedAd(scene.getUnitId());
                if (adController != null) {
                    adController.pause();
                }
            }
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        LogUtil.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        LogUtil.d(TAG, "onDestroy");
        for (AdScene scene : scenes) {
            if (scene != null) {
                AdController adController = AdManager.getInstance().getCachedAd(scene.getUnitId());
                if (adController != null) {
                    // The destroyed controller stays in the AdManager cache, so getOrCreateAd
                    // keeps returning it until clearCache runs.
                    adController.destroy();
                }
            }
        }

    }
}
