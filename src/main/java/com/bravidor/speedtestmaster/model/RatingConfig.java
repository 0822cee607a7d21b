/*
 * Holds a rating prompt configuration mapped from JSON by Gson: show_frequency and
 * after_test_times map to int fields and scene maps by its own field name. Missing keys leave the
 * ints at zero and scene null.
 */
package com.bravidor.speedtestmaster.model;

import com.google.gson.annotations.SerializedName;

public class RatingConfig {

    @SerializedName("show_frequency")
    private int showFrequency;
    @SerializedName("after_test_times")
    private int afterTestTimes;
    private String scene;

    public int getAfterTestTimes() {
        return afterTestTimes;
    }

    public String getScene() {
        return scene;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public void setAfterTestTimes(int afterTestTimes) {
        this.afterTestTimes = afterTestTimes;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }
}
