package com.bravidor.speedtestmaster.core;

/**
 * Address of the backend's REST API (host.api.backend.example points it elsewhere) and the full
 * URL of each of its paths.
 */
public class API {

    /**
     * Ends with "/".
     */
    public static String getBaseUrl() {
        return System.getProperty("host.api.backend.example", "https://api.backend.example") + "/";
    }

    /**
     * path may start with "/" or not: both give the same URL.
     */
    public static String getUrl(String path) {
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String buildUrl(String path) {
        return getUrl(path);
    }
}
