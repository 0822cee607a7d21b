/*
 * Process-wide singleton that caches one AdController per unit id. getOrCreateAd creates a
 * controller through TtAdSdkManager the first time an id is requested and returns the cached one
 * afterwards. getCachedAd only reads, and clearCache empties the cache. Creating the singleton
 * also constructs TtAdSdkManager, which initializes the ad SDK.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;

public class AdManager {
    private static volatile AdManager instance;
    private HashMap<String, AdController> adCache = new HashMap<>();
    private TtAdSdkManager sdkInitializer = new TtAdSdkManager();

    private AdManager() {

    }

    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads, and
     * the second check inside the lock stops two racing threads from each creating one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 通过unitId进行缓存，防止重复创建ad
     *
     * @param activity     Activity
     * @param adType 广告的类型
     * @param unitId       广告的id
     * @return controller
     */
    public AdController getOrCreateAd(Activity activity, int adType, String unitId) {
        // A null or empty id returns null without touching the cache or the SDK.
        if (TextUtils.isEmpty(unitId)) {
            return null;
        }
        if (!adCache.containsKey(unitId)) {
            AdController adController = sdkInitializer.createAd(activity, adType, unitId);
            // A null result from createAd for an unknown type is not cached, so the next call for
            // that id tries to create it again.
            if (adController != null) {
                adCache.put(unitId, adController);
            }
            return adController;
        } else {
            // On a cache hit, activity and adType are ignored and the first controller for
            // that id is returned.
            return adCache.get(unitId);
        }
    }

    public void clearCache() {
        if (adCache != null) {
            adCache.clear();
        }
    }

    public AdController getCachedAd(String unitId) {
        return adCache.get(unitId);
    }
}
