/*
 * Posts a fixed JSON body naming the Android platform to the config endpoint through PostTask.
 */
package com.bravidor.speedtestmaster.utils;

import com.bravidor.speedtestmaster.core.API;

public class OnlineConfigRequest extends PostTask {
    @Override
    public String getUrl() {
        return API.buildUrl("st/v1/config/");
    }

    @Override
    public String getBody() {
        return "{\"app_platform\": \"android\"}";
    }

}
