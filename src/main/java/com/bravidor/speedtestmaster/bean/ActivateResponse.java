/*
 * Gson-populated response giving the activation time as text and a numeric user id.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class ActivateResponse {
    @SerializedName("activated_at")
    private String activatedAt;
    @SerializedName("user_id")
    private long userId;

    public String getActivatedAt() {
        return activatedAt;
    }

    public long getUserId() {
        return userId;
    }
}
