package com.bravidor.speedtestmaster.model;

import androidx.annotation.Keep;

/**
 * One connectivity probe of the test config: a URL and what counts as a good answer (code 204, or
 * 200 with exactly content as body).
 */
@Keep
public class ConnectivityItem {
    private String url;
    private int code;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
