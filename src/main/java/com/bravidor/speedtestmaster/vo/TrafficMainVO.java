/*
 * Holds today's mobile and Wi-Fi usage, each as an amount plus a unit string; both amounts start
 * at -1, so one that is never set reads as not read.
 */
package com.bravidor.speedtestmaster.vo;

/**
 * Today's mobile and Wi-Fi usage for the traffic notification. A negative amount means it could
 * not be read.
 */
public class TrafficMainVO {
    /**
     * Test for a negative value before showing it, since -1 stays here until a reading is set.
     */
    private double mobileUsedToday = -1;
    private String mobileUsedTodayUnit;
    /**
     * Same -1 default as the mobile amount; its unit stays null until set.
     */
    private double wifiUsedToday = -1;
    private String wifiUsedTodayUnit;

    public double getMobileUsedToday() {
        return mobileUsedToday;
    }

    public void setMobileUsedToday(double mobileUsedToday) {
        this.mobileUsedToday = mobileUsedToday;
    }

    public String getMobileUsedTodayUnit() {
        return mobileUsedTodayUnit;
    }

    public void setMobileUsedTodayUnit(String mobileUsedTodayUnit) {
        this.mobileUsedTodayUnit = mobileUsedTodayUnit;
    }

    public double getWifiUsedToday() {
        return wifiUsedToday;
    }

    public void setWifiUsedToday(double wifiUsedToday) {
        this.wifiUsedToday = wifiUsedToday;
    }

    public String getWifiUsedTodayUnit() {
        return wifiUsedTodayUnit;
    }

    public void setWifiUsedTodayUnit(String wifiUsedTodayUnit) {
        this.wifiUsedTodayUnit = wifiUsedTodayUnit;
    }
}
