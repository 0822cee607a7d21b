/*
 * Carries the body of a localization report: the list of suggested corrections plus app, device
 * and user details, each serialized by Gson under the key in its annotation. A caller fills it
 * through the setters and wraps it in a Report before sending.
 */
package com.bravidor.speedtestmaster.localization.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReportData {

    @SerializedName("resources")
    private List<CheckItem> resources;

    /**
     * country and appUuid have no default, so they stay null until their setters are called.
     */
    @SerializedName("country")
    private String country;

    @SerializedName("app_uuid")
    private String appUuid;

    /**
     * Fixed platform tag with no setter, so every report carries this value.
     */
    @SerializedName("app_platform")
    private String appPlatform = "Android";

    /**
     * These text fields default to an empty string rather than null, so an unset value still
     * appears in the JSON as an empty string instead of being left out by Gson's default null
     * handling.
     */
    @SerializedName("app_version")
    private String appVersion = "";

    @SerializedName("package_name")
    private String packageName = "";

    @SerializedName("device_language")
    private String deviceLanguage = "";

    @SerializedName("user_country")
    private String userCountry = "";

    @SerializedName("user_nick_name")
    private String userNickName = "";

    /**
     * Starts with an empty list, so getResources does not return null unless setResources later
     * replaces it with null.
     */
    public ReportData() {
        resources = new ArrayList<>();
    }

    public List<CheckItem> getResources() {
        return resources;
    }

    public void setResources(List<CheckItem> resources) {
        this.resources = resources;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAppUuid() {
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
}
