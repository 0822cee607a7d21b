/*
 * Envelope for a resource check report: report_type is fixed to ResourceCheck, with the
 * ResourceReportData payload under report_data.
 */
package com.bravidor.speedtestmaster.report;

import com.google.gson.annotations.SerializedName;

public class ResourceReport {
    @SerializedName("report_type")
    private String type = "ResourceCheck";

    @SerializedName("report_data")
    private ResourceReportData data;

    public void setData(ResourceReportData data) {
        this.data = data;
    }
}
