/*
 * Request body holding a tested_at value and a user id, set through setters.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class GetRecordsRequestBody {
    @SerializedName("tested_at")
    private String testedAt;
    @SerializedName("user_id")
    private long userId;

    public void setTestedAt(String testedAt) {
        this.testedAt = testedAt;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
