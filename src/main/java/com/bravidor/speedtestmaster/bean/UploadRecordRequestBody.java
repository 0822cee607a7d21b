/*
 * Record upload body: extends TestResultReport, so Gson serializes the inherited report fields
 * together with the ones added here. The added fields are the IP addresses, the vip flag as an
 * int, duration, scene, test time, traffic and user id.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;
import com.bravidor.speedtestmaster.model.TestResultReport;

public class UploadRecordRequestBody extends TestResultReport {

    @SerializedName("external_ip")
    private String externalIp;
    @SerializedName("internal_ip")
    private String internalIp;
    @SerializedName("is_vip")
    private int isVIP;
    @SerializedName("seconds_consumed")
    private int secondsConsumed;
    @SerializedName("test_scene")
    private int testScene;
    @SerializedName("tested_at")
    private String testedAt;
    @SerializedName("traffic_consumed")
    private long trafficConsumed;
    @SerializedName("user_id")
    private long userId;

    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    public void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }

    public void setIsVIP(int isVIP) {
        this.isVIP = isVIP;
    }

    public void setSecondsConsumed(int secondsConsumed) {
        this.secondsConsumed = secondsConsumed;
    }

    public void setTestScene(int testScene) {
        this.testScene = testScene;
    }

    public void setTestedAt(String testedAt) {
        this.testedAt = testedAt;
    }

    /**
     * Takes an int that is stored in the long field.
     */
    public void setTrafficConsumed(int trafficConsumed) {
        this.trafficConsumed = trafficConsumed;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
