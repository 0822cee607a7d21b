/*
 * Request body with a user id and a day count, set before it is sent.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class UnlockPremiumRequestBody {

    @SerializedName("user_id")
    private long userId;
    @SerializedName("vip_days")
    private int vipDays;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVipDays(int vipDays) {
        this.vipDays = vipDays;
    }
}
