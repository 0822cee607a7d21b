/*
 * Sends one GET request to the region path built by API.getUrl, reads the body as a string and
 * parses it with Gson into QueryRegionResult. A usable reply has its country written into the
 * static SpeedTestApplication.sCurrIpRegion, which other code reads. sendRequest does only the
 * network call and returns null on an I/O failure, while run does all checks and parsing.
 */
package com.bravidor.speedtestmaster.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.model.QueryRegionResult;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the region once on its own thread and copies the country into SpeedTestApplication.sCurrIpRegion. Any
 * failure or unusable reply leaves the previous value unchanged.
 */
public class QueryRegionThread extends Thread {

    @Override
    public void run() {
        try {
            Response response = sendRequest();
            if (response != null) {
                String res = null;
                if (response.body() != null) {
                    // string() reads the whole body at once; body() is null-checked first, so a
                    // missing body falls through as an empty result.
                    res = response.body().string();
                }
                LogUtil.d("SpeedTest", "QueryRegionThread.run: get response: " + res);
                if (!TextUtils.isEmpty(res)) {
                    QueryRegionResult queryRegionResult = new Gson().fromJson(res, QueryRegionResult.class);
                    // Only code 0 counts as success; a null parse result, any other code, or a
                    // missing or empty country leaves the field alone.
                    if (queryRegionResult != null && queryRegionResult.getCode() == 0) {
                        if (queryRegionResult.getData() != null && !TextUtils.isEmpty(queryRegionResult.getData().getCountry())) {
                            SpeedTestApplication.sCurrIpRegion = queryRegionResult.getData().getCountry();
                            LogUtil.d("SpeedTest", "QueryRegionThread.run sCurrIpRegion: " + SpeedTestApplication.sCurrIpRegion);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new OkHttpClient per call and catches only IOException, returning null; a non-2xx
     * reply still comes back as a Response and is parsed like any other.
     */
    private Response sendRequest() {
        String url = API.getUrl("/st/v1/region/");
        Request request = new Request.Builder().url(url).build();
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
