package com.bravidor.speedtestmaster.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The records the backend keeps for a user, newest first.
 */
@Keep
public class GetRecordsResponse {
    private List<GetRecordItem> records;

    public List<GetRecordItem> getRecords() {
        return records;
    }
}
