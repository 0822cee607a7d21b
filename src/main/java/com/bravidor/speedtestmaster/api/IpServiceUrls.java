package com.bravidor.speedtestmaster.api;

public class IpServiceUrls {
    /**
     * Fixed list of public IP lookup endpoints; two use plain HTTP.
     */
    public static final String[] urls = {
            "https://api.ipify.org",
            "https://ipapi.co/ip",
            "http://whatismyip.akamai.com",
            "http://myip.dnsomatic.com"
    };
}
