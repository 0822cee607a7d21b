/*
 * Carries one day of mobile data: the day as text and as a millisecond time, a today flag, and the
 * raw byte count beside its formatted amount and unit; it is a plain holder with no logic.
 */
package com.bravidor.speedtestmaster.vo;

/**
 * One day's mobile data: the day (MM-dd and its start time), the bytes and their display value and
 * unit.
 */
public class TrafficDataUsageItem {
    private String date;
    /**
     * Set by whoever builds the item; nothing here compares timeInMillis with the current day.
     */
    private boolean today;
    private long timeInMillis;
    /**
     * The raw count beside the display pair mobileData and mobileDataUnit; the setters do not keep
     * the two in step.
     */
    private long mobileDataBytes;
    private String mobileData;
    private String mobileDataUnit;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public long getMobileDataBytes() {
        return mobileDataBytes;
    }

    public void setMobileDataBytes(long mobileDataBytes) {
        this.mobileDataBytes = mobileDataBytes;
    }

    public String getMobileData() {
        return mobileData;
    }

    public void setMobileData(String mobileData) {
        this.mobileData = mobileData;
    }

    public String getMobileDataUnit() {
        return mobileDataUnit;
    }

    public void setMobileDataUnit(String mobileDataUnit) {
        this.mobileDataUnit = mobileDataUnit;
    }
}
