package com.bravidor.speedtestmaster.toolbox.ping.vo;

/**
 * A ping target offered on the target editor: the label shown and the host or address pinged.
 */
public class HotResource {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
