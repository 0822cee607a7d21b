/*
 * POST that fetches the online config, sending the platform, a fixed app version and the package
 * name as a JSON body.
 */
package com.bravidor.speedtestmaster.request;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.API;
import com.bravidor.speedtestmaster.utils.LogUtil;

import org.json.JSONObject;

public class OnlineConfigRequest extends HTTPTask {

    private static final String TAG = OnlineConfigRequest.class.getSimpleName();

    @Override
    public String getUrl() {
        return API.getUrl("/st/v1/config/");
    }

    @Override
    public String getParams() {
        JSONObject object = new JSONObject();
        // A failure while building the object is only logged. The object is still sent with
        // whatever keys were set before the failure.
        try {
            object.put("app_platform", "android");
            object.put("app_version", "5.8.0");
            object.put("app_package_name", SpeedTestApplication.getInstance().getPackageName());
            LogUtil.d(TAG, object.toString());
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
