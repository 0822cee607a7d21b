/*
 * Ad placements, each pairing a numeric id with an ad unit id. The id is the adType value that
 * TtAdSdkManager.createAd switches on, and the unit id is the AdManager cache key.
 */
package com.bravidor.speedtestmaster.ad;

/**
 * @desc    广告类型
 */
public enum AdScene {
    INTERSTITIAL_RESULT(0, "YOUR_INTERSTITIAL_RESULT_UNIT_ID"),
    NATIVE_RESULT(1, "YOUR_NATIVE_RESULT_UNIT_ID"),
    /**
     * The enum order does not follow the ids: SPLASH uses 3, which selects the splash controller.
     */
    SPLASH(3, "YOUR_SPLASH_UNIT_ID"),
    REWARD(2, "YOUR_REWARD_UNIT_ID");

    private String unitId;
    private int id;

    private AdScene(int id, String unitId) {
        this.id = id;
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getId() {
        return id;
    }
}
