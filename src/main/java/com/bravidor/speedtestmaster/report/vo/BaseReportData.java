/*
 * Common report fields that Gson serializes under snake_case keys. The country and UUID are looked
 * up once per instance at construction, so the application instance must already exist.
 */
package com.bravidor.speedtestmaster.report.vo;

import com.google.gson.annotations.SerializedName;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class BaseReportData {
    @SerializedName("app_platform")
    private String appPlatform = "Android";

    @SerializedName("country")
    private String country = SpeedTestUtils.getCountry(SpeedTestApplication.getInstance());

    @SerializedName("app_uuid")
    private String appUuid = SpeedTestUtils.getUuid();

    @SerializedName("app_version")
    private String appVersion = "5.8.0";
}
