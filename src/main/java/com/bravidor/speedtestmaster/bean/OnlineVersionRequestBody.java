/*
 * Request body for the online-version lookup, filled by AdController.getOnlineVersion; the
 * SerializedName annotations make Gson emit the fields under snake_case keys such as
 * app_dist_channel.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class OnlineVersionRequestBody {

    @SerializedName("app_dist_channel")
    private String appDistChannel;
    @SerializedName("app_package_name")
    private String appPackageName;
    @SerializedName("app_platform")
    private String appPlatform;

    public void setAppDistChannel(String appDistChannel) {
        this.appDistChannel = appDistChannel;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }
}
