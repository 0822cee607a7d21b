/*
 * Ping report payload: the inherited common fields plus a list of resource strings, serialized as
 * "resources".
 */
package com.bravidor.speedtestmaster.report.vo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PingTest extends BaseReportData {

    @SerializedName("resources")
    private List<String> resources = new ArrayList<>();

    public void setResources(List<String> resources) {
        this.resources = resources;
    }
}
