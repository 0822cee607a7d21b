/*
 * Holds one browsing-test URL and whether it is the one currently loading, which the list shows
 * with an arrow.
 */
package com.bravidor.speedtestmaster.fragment;

public class TestItem {
    private boolean active = false;

    private String url;


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
