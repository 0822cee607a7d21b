/*
 * Holds one probe's HTTP status and elapsed milliseconds; only a 204 status, including one
 * promoted from a matching 200, counts as success.
 */
package com.bravidor.speedtestmaster.core.connectivity;

import java.net.HttpURLConnection;

public class ConnectivityResult {

    private int code;
    private long responseTime;


    public ConnectivityResult(int code, long responseTime) {
        this.code = code;
        this.responseTime = responseTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public boolean isNoContent() {
        return code == HttpURLConnection.HTTP_NO_CONTENT;
    }
}
