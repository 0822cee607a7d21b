/*
 * Gson request body whose four fields are filled when the object is built. The platform and
 * version are fixed strings, while the package name and the stored user id are read from the
 * application at construction time.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

public class ConfigRequestBody {
    @SerializedName("app_platform")
    private String appPlatform = "android";
    @SerializedName("app_version")
    private String appVersion = "5.21.2-huawei";
    @SerializedName("app_package_name")
    private String appPackageName = SpeedTestApplication.getInstance().getPackageName();
    @SerializedName("user_id")
    private long userId = BaseSharedPreferencesUtil.readUserId();
}
