/*
 * One record as the server returns it, mapped by Gson. Speeds, ping, addresses, time and traffic
 * all arrive as strings, and only the test scene is numeric. The class has getters only; Gson
 * fills the private fields.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class GetRecordItem {
    private String download;
    @SerializedName("external_ip")
    private String externalIp;
    @SerializedName("internal_ip")
    private String internalIp;
    private String network;
    private String ping;
    @SerializedName("record_id")
    private String recordId;
    @SerializedName("seconds_consumed")
    private String secondsConsumed;
    private String ssid;
    @SerializedName("test_scene")
    private int testScene;
    @SerializedName("tested_at")
    private String testedAt;
    @SerializedName("traffic_consumed")
    private String trafficConsumed;
    private String upload;

    public String getDownload() {
        return download;
    }

    public String getExternalIp() {
        return externalIp;
    }

    public String getInternalIp() {
        return internalIp;
    }

    public String getNetwork() {
        return network;
    }

    public String getPing() {
        return ping;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getSecondsConsumed() {
        return secondsConsumed;
    }

    public String getSsid() {
        return ssid;
    }

    public int getTestScene() {
        return testScene;
    }

    public String getTestedAt() {
        return testedAt;
    }

    public String getTrafficConsumed() {
        return trafficConsumed;
    }

    public String getUpload() {
        return upload;
    }
}
