/*
 * Gson-mapped result holding four integer counts and ids, exposed through getters only.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class Rank {
    @SerializedName("appinst_id")
    private int appInstId;
    private int broke;
    @SerializedName("record_id")
    private int recordId;
    private int total;

    public int getAppInstId() {
        return appInstId;
    }

    public int getBroke() {
        return broke;
    }

    public int getRecordId() {
        return recordId;
    }

    public int getTotal() {
        return total;
    }
}
