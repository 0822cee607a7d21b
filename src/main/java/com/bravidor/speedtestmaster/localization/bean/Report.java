/*
 * Top-level JSON envelope for a submission: Gson writes report_type, which defaults to the
 * constant below, beside the report_data payload that is set before sending.
 */
package com.bravidor.speedtestmaster.localization.bean;

import com.google.gson.annotations.SerializedName;

public class Report {

    @SerializedName("report_type")
    private String reportType = "L1OnSuggestion";

    @SerializedName("report_data")
    private ReportData reportData;

    public void setReportData(ReportData reportData) {
        this.reportData = reportData;
    }
}
