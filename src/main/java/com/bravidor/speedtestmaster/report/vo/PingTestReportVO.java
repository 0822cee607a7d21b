/*
 * Envelope that wraps a PingTest as "report_data" beside a fixed "report_type" of PingTest, for
 * serialization.
 */
package com.bravidor.speedtestmaster.report.vo;

import com.google.gson.annotations.SerializedName;

public class PingTestReportVO {

    @SerializedName("report_type")
    private String reportType = "PingTest";

    @SerializedName("report_data")
    private PingTest pingTest;

    public void setPingTest(PingTest pingTest) {
        this.pingTest = pingTest;
    }
}
