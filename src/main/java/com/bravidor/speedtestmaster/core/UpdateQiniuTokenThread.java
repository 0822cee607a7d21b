/*
 * Refreshes the cached upload token in the background. start() launches the thread only when
 * QiniuHelper reports 600 seconds or fewer left. run() then posts a JSON request naming the
 * platform and key to the token endpoint. It parses the reply into a QiniuToken and stores the
 * token and expire time in the app.prefs preferences. Any failure is printed, and the stored
 * values are left as they were.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.model.QiniuToken;
import com.bravidor.speedtestmaster.utils.QiniuHelper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UpdateQiniuTokenThread extends Thread {
    MediaType mediaType =
            MediaType.parse("application/json; charset=utf-8");

    /**
     * Skipping super.start() means run() never executes. With 601 seconds left nothing is
     * requested, while with 600 a refresh starts.
     */
    @Override
    public synchronized void start() {
        // only refresh when the cached token has at most 600 seconds left
        if (QiniuHelper.getTokenRemainingSeconds() <= 600L) {
            super.start();
        }
    }

    @Override
    public void run() {
        try {
            Response response = requestToken();
            // requestToken() returns null when the call throws IOException, and non-2xx replies
            // are ignored as well.
            if (response != null && response.isSuccessful()) {
                String json = null;
                if (response.body() != null) {
                    json = response.body().string();
                }
                // A missing or empty body leaves the stored token unchanged.
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    QiniuToken token = gson.fromJson(json, QiniuToken.class);
                    SharedPreferences sp = SpeedTestApplication.getInstance().getSharedPreferences("app.prefs",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("qiniu_token_android_upload_key", token.getToken());
                    editor.putLong("qiniu_token_expire_time_android_upload_key", token.getExpireTime());
                    // apply() updates the in-memory preferences at once and writes them to disk
                    // asynchronously.
                    editor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"platform":"Qiniu","key":"android_upload_key"} with a new OkHttpClient and returns
     * null instead of throwing on an IOException.
     */
    private Response requestToken() {
        JsonObject paramJson = new JsonObject();
        paramJson.addProperty("platform", "Qiniu");
        paramJson.addProperty("key", "android_upload_key");

        RequestBody requestBody = RequestBody.create(mediaType, paramJson.toString());

        String url = API.getBaseUrl() + "st/v1/token/";
        Request request = new Request.Builder().url(url).post(requestBody).build();
        OkHttpClient client = new OkHttpClient();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
