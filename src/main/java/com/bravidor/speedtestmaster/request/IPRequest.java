/*
 * GET request for the device's public IP from one of four echo services. Each service can be
 * overridden by a system property and has a built-in default.
 */
package com.bravidor.speedtestmaster.request;

import java.util.Random;

public class IPRequest extends HTTPTask {
    private static final String[] ipechos = new String[]{
            System.getProperty("host.ip4.seeip.org", "https://ip4.seeip.org"),
            System.getProperty("host.api.ipify.org", "https://api.ipify.org"),
            System.getProperty("host.ipapi.co", "https://ipapi.co") + "/ip",
            System.getProperty("host.whatismyip.akamai.com", "http://whatismyip.akamai.com")
    };

    @Override
    public String getUrl() {
        return randomPick();
    }

    private String randomPick() {
        // A fresh pick is made on every getUrl() call, so repeated runs can hit different
        // services.
        Random random = new Random();
        int index = random.nextInt(ipechos.length);
        return ipechos[index];
    }

    @Override
    public String getParams() {
        return "";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
