package com.bravidor.speedtestmaster.model;

/**
 * Reply of the backend's region query: code 0 when data holds the country of the asking IP.
 */
public class QueryRegionResult {
    private int code;
    private Region data;

    public int getCode() {
        return code;
    }

    public Region getData() {
        return data;
    }

    public static class Region {
        private String country;

        public String getCountry() {
            return country;
        }
    }
}
