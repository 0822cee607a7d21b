/*
 * POST that asks the server for the online version record for this package and distribution
 * channel.
 */
package com.bravidor.speedtestmaster.request;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.API;

import org.json.JSONObject;

public class OnlineVersionRequest extends HTTPTask {

    /**
     * Channel given at construction. A null or empty value falls back to a fixed default channel
     * in getParams().
     */
    private String channel;

    public OnlineVersionRequest(String channel) {
        this.channel = channel;
    }

    @Override
    public String getUrl() {
        return API.getUrl("/st/v1/online/version/");
    }

    @Override
    public String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("app_platform", "android");
            object.put("app_package_name", SpeedTestApplication.getInstance().getPackageName());
            if (TextUtils.isEmpty(channel)) {
                object.put("app_dist_channel", "oppo");
            } else {
                object.put("app_dist_channel", channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
