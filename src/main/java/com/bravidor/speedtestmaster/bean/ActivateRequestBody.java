/*
 * Gson request body carrying an app type and an app identifier, each filled in through its setter.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class ActivateRequestBody {
    @SerializedName("app_type")
    private String appType;
    @SerializedName("app_uuid")
    private String appUuid;

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }
}
