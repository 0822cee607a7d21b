/*
 * Envelope pairing a fixed "report_type" of ResourceCheck with the ResourceCheck payload under
 * "report_data", for serialization.
 */
package com.bravidor.speedtestmaster.report.vo;

import com.google.gson.annotations.SerializedName;

public class ResourceCheckReportVO {

    @SerializedName("report_type")
    private String reportType = "ResourceCheck";

    @SerializedName("report_data")
    private ResourceCheck resourceCheck;

    public void setResourceCheck(ResourceCheck resourceCheck) {
        this.resourceCheck = resourceCheck;
    }
}
