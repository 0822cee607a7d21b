/*
 * Request body pairing a user id with a list of record ids, which Gson writes as a JSON array.
 */
package com.bravidor.speedtestmaster.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncRecordsRequestBody {
    @SerializedName("record_id")
    private List<Long> recordId;
    @SerializedName("user_id")
    private long userId;

    public void setRecordId(List<Long> recordId) {
        this.recordId = recordId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
