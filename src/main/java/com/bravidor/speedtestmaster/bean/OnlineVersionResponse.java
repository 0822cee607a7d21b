/*
 * Gson target for the online-version reply; release_time maps to releaseTime, while version is
 * read under its own field name.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class OnlineVersionResponse {

    @SerializedName("release_time")
    private long releaseTime;
    private String version;

    public long getReleaseTime() {
        return releaseTime;
    }

    public String getVersion() {
        return version;
    }

}
