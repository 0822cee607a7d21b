/*
 * Lists four endpoints that return the caller's public IP; each host can be overridden by a system
 * property.
 */
package com.bravidor.speedtestmaster.api;

public class IpServiceUrls {
    public static final String[] urls = {
            System.getProperty("host.api.ipify.org", "https://api.ipify.org"),
            System.getProperty("host.ipapi.co", "https://ipapi.co") + "/ip",
            System.getProperty("host.whatismyip.akamai.com", "http://whatismyip.akamai.com"),
            System.getProperty("host.myip.dnsomatic.com", "http://myip.dnsomatic.com")
    };
}
