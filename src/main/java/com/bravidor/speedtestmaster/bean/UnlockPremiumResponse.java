/*
 * Gson response carrying an expiry time as a long and a validity flag.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class UnlockPremiumResponse {
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("is_valid")
    private boolean isValid;

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Reads the field that Gson fills from the is_valid key.
     */
    public boolean isValid() {
        return isValid;
    }
}
