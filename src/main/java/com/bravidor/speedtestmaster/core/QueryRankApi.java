/*
 * Sends one speed test's results, with device and network details, to the rank endpoint and
 * returns the server's JSON reply, or null. queryRank builds the request object, and postJson
 * performs a blocking OkHttp POST, so callers must stay off the main thread.
 */
package com.bravidor.speedtestmaster.core;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryRankApi {
    static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static JSONObject queryRank(int osName, String osVersion, String uuid, String imsi,
                                       int network, float downloadSpeed, float uploadSpeed,
                                       double latitude, double longitude) {

        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("app_id", 4);
            requestParam.put("app_uuid", uuid);
            requestParam.put("imsi", imsi);
            requestParam.put("os_name", osName);
            requestParam.put("os_version", osVersion);
            requestParam.put("networking", network);
            requestParam.put("speed", downloadSpeed);
            requestParam.put("upload_speed", uploadSpeed);
            // Location is sent only when neither coordinate is -1. If either one is -1, it is
            // omitted.
            if (latitude != -1 && longitude != -1) {
                JSONArray location = new JSONArray();
                location.put(latitude).put(longitude);
                requestParam.put("location", location);
            }


            Response response = postJson(API.getUrl("st/v1/rank/"), requestParam);
            String result = null;
            // The HTTP status is not checked, so any non-empty body is parsed as JSON. An empty
            // body, a null response or a parse error ends in null.
            if (response != null) {
                if (response.body() != null) {
                    result = response.body().string();
                }
                if (!TextUtils.isEmpty(result)) {
                    return new JSONObject(result);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A new client is built per call, and a network failure is printed and turned into a null
     * response.
     */
    private static Response postJson(String url, JSONObject jsonObject) {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        try {
            return FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
