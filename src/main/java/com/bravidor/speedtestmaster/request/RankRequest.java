/*
 * POST that submits one test's speeds and device details for ranking. setParams() must run before
 * the task executes.
 */
package com.bravidor.speedtestmaster.request;

import com.bravidor.speedtestmaster.core.API;

import org.json.JSONException;
import org.json.JSONObject;

public class RankRequest extends HTTPTask {
    private JSONObject jsonObject = null;

    @Override
    public String getUrl() {
        return API.getUrl("/st/v1/rank/");
    }

    @Override
    public String getParams() {
        // Without setParams() the body is empty, and HTTPTask sends "{}" instead.
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return "";
    }

    /**
     * Each call rebuilds the body from scratch, so the last call before execution wins. app_id is
     * always 1.
     */
    public void setParams(int osName, String osVersion, String appUuid, int networking, long speed, long uploadSpeed) throws JSONException {
        jsonObject = new JSONObject();
        jsonObject.put("app_id", 1);
        jsonObject.put("app_uuid", appUuid);
        jsonObject.put("os_name", osName);
        jsonObject.put("os_version", osVersion);
        jsonObject.put("networking", networking);
        jsonObject.put("speed", speed);
        jsonObject.put("upload_speed", uploadSpeed);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
