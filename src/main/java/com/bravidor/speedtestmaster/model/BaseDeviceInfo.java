/*
 * Carries device and network facts that Gson turns into a JSON request body; the class only has
 * setters, and its fields are read by reflection during serialization. TestResultReport extends
 * it, adding the test figures to the same object. @Keep stops code shrinking from removing or
 * renaming the class.
 */
package com.bravidor.speedtestmaster.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Device and network facts sent with every report.
 */
@Keep
public class BaseDeviceInfo {
    /**
     * Annotated fields use the snake_case key given here; unannotated fields such as country keep
     * their Java field name as the JSON key.
     */
    @SerializedName("app_uuid")
    private String uuid;
    @SerializedName("app_version")
    private String appVersion;
    private String country;
    @SerializedName("os_name")
    private String osName;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("dev_model")
    private String devModel;
    private String manufacturer;
    private String isp;
    private String network;
    private String ssid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
