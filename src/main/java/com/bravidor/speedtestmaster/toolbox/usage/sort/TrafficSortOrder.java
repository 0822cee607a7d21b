package com.bravidor.speedtestmaster.toolbox.usage.sort;

/**
 * Orders of the daily usage list: by day or by mobile data, each ascending or descending.
 */
public enum TrafficSortOrder {
    DATE, DATE_DESC, MOBILE_DATA, MOBILE_DATA_DESC
}
