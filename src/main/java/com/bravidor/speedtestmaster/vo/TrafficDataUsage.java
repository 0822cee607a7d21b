/*
 * Holds mobile data usage for a plan month as display strings, plus one item per day; it only
 * stores what its setters get and computes nothing.
 */
package com.bravidor.speedtestmaster.vo;

import java.util.List;

/**
 * Mobile data used in the current plan month, in total and day by day.
 */
public class TrafficDataUsage {
    /**
     * Amount and unit are separate strings, e.g. "1.5" and "GB".
     */
    private String usedThisMonth;
    private String usedThisMonthUnit;
    /**
     * Null until set; the getter returns the very list it was given, not a copy.
     */
    private List<TrafficDataUsageItem> trafficDataUsageItemList;

    public String getUsedThisMonth() {
        return usedThisMonth;
    }

    public void setUsedThisMonth(String usedThisMonth) {
        this.usedThisMonth = usedThisMonth;
    }

    public String getUsedThisMonthUnit() {
        return usedThisMonthUnit;
    }

    public void setUsedThisMonthUnit(String usedThisMonthUnit) {
        this.usedThisMonthUnit = usedThisMonthUnit;
    }

    public List<TrafficDataUsageItem> getTrafficDataUsageItemList() {
        return trafficDataUsageItemList;
    }

    public void setTrafficDataUsageItemList(List<TrafficDataUsageItem> trafficDataUsageItemList) {
        this.trafficDataUsageItemList = trafficDataUsageItemList;
    }
}
