/*
 * Serializes objects into JSON bodies for endpoints that take a raw RequestBody.
 */
package com.bravidor.speedtestmaster.api;

import com.google.gson.Gson;
import com.bravidor.speedtestmaster.bean.SyncRecordsRequestBody;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;

public class RequestBodies {

    /**
     * Creates a new Gson with default settings on each call, so fields that are null are left out
     * of the JSON.
     */
    public static RequestBody toJsonBody(Object object) {
        String json = new Gson().toJson(object);
        return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
    }

    public static RequestBody syncRecordsBody(List<Long> uploadedRecordIds) {
        SyncRecordsRequestBody body = new SyncRecordsRequestBody();
        long userId = BaseSharedPreferencesUtil.readUserId();
        // A stored id of zero or below leaves userId at the bean's default, so only positive ids
        // are sent.
        if (userId > 0) {
            body.setUserId(userId);
        }
        body.setRecordId(uploadedRecordIds);
        return RequestBodies.toJsonBody(body);
    }
}
