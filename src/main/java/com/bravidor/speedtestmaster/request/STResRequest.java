/*
 * GET for the test resource list, filtered by app type 1, the SIM operator and the network type
 * given as query parameters.
 */
package com.bravidor.speedtestmaster.request;

import android.net.Uri;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.API;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.Locale;

public class STResRequest extends HTTPTask {

    @Override
    public String getUrl() {
        // The operator name is URI-encoded because it may contain spaces or reserved characters.
        // The network type is inserted as is.
        return String.format(Locale.US, API.getUrl("/st/v2/resources/list/?app_type=%s&isp=%s&network=%s"), "1", Uri.encode(SpeedTestUtils.getSimOperator()), SpeedTestUtils.getNetType());
    }

    @Override
    public String getParams() {
        return "";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
