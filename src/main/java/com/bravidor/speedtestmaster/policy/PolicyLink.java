/*
 * Describes the policy pages the app can show, each with a title, an optional remote URL and an
 * optional bundled asset URL, which PolicyWebActivity reads to decide what to load.
 */
package com.bravidor.speedtestmaster.policy;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;

public enum PolicyLink {
    TERMS_OF_SERVICE("用户协议", System.getProperty("host.policy.example", "http://policy.example") + "/terms_of_service_cn.html", null),
    /**
     * The titles call SpeedTestApplication.getInstance() while the enum class initializes, so the
     * first use of any constant needs that instance to be available already.
     */
    PRIVACY_POLICY_CN(SpeedTestApplication.getInstance().getString(R.string.privacy_policy), System.getProperty("host.policy.example", "http://policy.example") + "/privacy_policy_cn.html", null),
    PRIVACY_POLICY(SpeedTestApplication.getInstance().getString(R.string.privacy_policy), null, "file:///android_asset/privacy_policy.html");

    PolicyLink(String title, String url, String localUrl) {
        this.title = title;
        this.url = url;
        this.localUrl = localUrl;
    }

    private String title;
    private String url;
    private String localUrl;

    public String getLocalUrl() {
        return localUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
