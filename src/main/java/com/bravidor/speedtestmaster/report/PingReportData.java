/*
 * Ping report payload: the inherited client fields plus a list of resource strings that stays
 * empty until setResources replaces it.
 */
package com.bravidor.speedtestmaster.report;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PingReportData extends ClientInfo{
    @SerializedName("resources")
    private List<String> resources = new ArrayList<>();

    public void setResources(List<String> resources) {
        this.resources = resources;
    }
}
