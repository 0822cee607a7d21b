/*
 * Serializes request objects to JSON with Gson and wraps them as OkHttp request bodies with a
 * UTF-8 JSON media type. createSyncRecords builds the record-sync payload from the stored user id
 * and the given record ids, then passes it through the same serialization.
 */
package com.bravidor.speedtestmaster.http;

import com.google.gson.Gson;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.bean.SyncRecordsRequestBody;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyUtil {


    public static RequestBody createSyncRecords(List<Long> recordIds) {
        SyncRecordsRequestBody body = new SyncRecordsRequestBody();
        long userId = BaseSharedPreferencesUtil.readUserId();
        // A user id of zero or below leaves the body's user id unset.
        if (userId > 0) {
            body.setUserId(userId);
        }
        body.setRecordId(recordIds);
        return RequestBodyUtil.createRequestBody(body);
    }

    public static RequestBody createRequestBody(Object object) {

        String strEntity = new Gson().toJson(object);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, strEntity);
        return body;
    }
}
