/*
 * Wraps ping report data in an envelope whose report_type is fixed to PingTest, with the payload
 * under report_data.
 */
package com.bravidor.speedtestmaster.report;

import com.google.gson.annotations.SerializedName;

public class PingReport {
    @SerializedName("report_type")
    private String type = "PingTest";

    @SerializedName("report_data")
    private PingReportData data;

    public void setData(PingReportData data) {
        this.data = data;
    }
}
