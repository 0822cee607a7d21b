/*
 * Sorts daily usage items by time or by mobile bytes. The order fixed at construction picks the
 * comparison, and Long.compare avoids the overflow that subtracting the values could cause.
 */
package com.bravidor.speedtestmaster.toolbox.usage.sort;

import com.bravidor.speedtestmaster.vo.TrafficDataUsageItem;

import java.util.Comparator;

/**
 * Compares days by their start time or by their mobile bytes, in the order's direction.
 */
public class TrafficSortComparator implements Comparator<TrafficDataUsageItem> {
    private final TrafficSortOrder order;

    public TrafficSortComparator(TrafficSortOrder order) {
        this.order = order;
    }

    @Override
    public int compare(TrafficDataUsageItem left, TrafficDataUsageItem right) {
        // Descending cases swap the arguments. MOBILE_DATA_DESC is reached through default, and a
        // null order throws NullPointerException here.
        switch (order) {
            case DATE:
                return Long.compare(left.getTimeInMillis(), right.getTimeInMillis());
            case DATE_DESC:
                return Long.compare(right.getTimeInMillis(), left.getTimeInMillis());
            case MOBILE_DATA:
                return Long.compare(left.getMobileDataBytes(), right.getMobileDataBytes());
            default:
                return Long.compare(right.getMobileDataBytes(), left.getMobileDataBytes());
        }
    }
}
