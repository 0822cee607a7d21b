/*
 * Asks the online version endpoint about this app by posting its platform, package name and
 * distribution channel through PostTask.
 */
package com.bravidor.speedtestmaster.utils;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.core.API;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineVersionRequest extends PostTask {
    private String distChannel;

    public OnlineVersionRequest(String distChannel) {
        this.distChannel = distChannel;
    }

    @Override
    public String getUrl() {
        return API.buildUrl("st/v1/online/version/");
    }

    @Override
    public String getBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_platform", "android");
            json.put("app_package_name", "com.bravidor.speedtestmaster");
            // A null or empty channel falls back to a fixed default channel value.
            if (TextUtils.isEmpty(distChannel)) {
                json.put("app_dist_channel", "oppo");
            } else {
                json.put("app_dist_channel", distChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


}
