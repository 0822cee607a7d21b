/*
 * Carries the client fields shared by report payloads: platform is fixed to Android, and the
 * constructor fills country, UUID and app version once. Subclasses inherit these fields, so Gson
 * writes them next to their own.
 */
package com.bravidor.speedtestmaster.report;

import com.google.gson.annotations.SerializedName;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class ClientInfo {
    @SerializedName("app_platform")
    private String platform = "Android";
    @SerializedName("country")
    private String country;
    @SerializedName("app_uuid")
    private String uuid;
    @SerializedName("app_version")
    private String appVersion;

    public ClientInfo() {
        this.country = SpeedTestUtils.getCountry(SpeedTestApplication.getInstance());
        this.uuid = SpeedTestUtils.getUuid();
        this.appVersion = "5.21.2-huawei";
    }
}
