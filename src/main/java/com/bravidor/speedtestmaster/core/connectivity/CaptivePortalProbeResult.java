/*
 * Carries one connectivity probe's outcome: the HTTP status code and the time taken to get it.
 */
package com.bravidor.speedtestmaster.core.connectivity;

import java.net.HttpURLConnection;

public class CaptivePortalProbeResult {

    private int responseCode;

    private long responseTime;

    public CaptivePortalProbeResult(int code, long responseTime) {
        this.responseCode = code;
        this.responseTime = responseTime;
    }

    /**
     * Only 204 counts; a 200 whose body matches the expected content is rewritten to 204 before
     * reaching here.
     */
    boolean isSuccessful() {
        return responseCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    public long getResponseTime() {
        return responseTime;
    }
}
