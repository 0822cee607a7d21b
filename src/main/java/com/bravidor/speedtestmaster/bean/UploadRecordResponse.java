/*
 * Gson response giving back the new record's id as a string.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

public class UploadRecordResponse {
    @SerializedName("record_id")
    private String recordId;

    public String getRecordId() {
        return recordId;
    }
}
