package com.bravidor.speedtestmaster.ad;

/**
 * Ad status that AdManage hands to every ad it holds; ads stay idle while it is UNKNOWN.
 */
public class ADStatus {
    public static final int UNKNOWN = -1;
    public static final int PA = 0;
}
