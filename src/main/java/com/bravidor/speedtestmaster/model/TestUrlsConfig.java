/*
 * Holds Gson-mapped lists of test URLs for connectivity checks, download, ping, upload and game
 * ping. Each getter falls back lazily: when its list is null or empty, it stores defaults from
 * ConnectivityUrls (or ResourceUtil for game ping) in the field and returns them, so later calls
 * skip the lookup. @Keep keeps the class and its members through code shrinking, so the fields
 * Gson fills by reflection survive.
 */
package com.bravidor.speedtestmaster.model;

import androidx.annotation.Keep;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.annotations.SerializedName;
import com.bravidor.speedtestmaster.core.ConnectivityUrls;
import com.bravidor.speedtestmaster.core.ResourceUtil;

import java.util.List;

@Keep
public class TestUrlsConfig {

    @SerializedName("connectivity_detects")
    private List<ConnectivityItem> connectivityDetects;

    @SerializedName("download")
    private List<String> downloadUrls;

    @SerializedName("ping")
    private List<String> pingUrls;

    @SerializedName("upload")
    private List<String> uploadUrls;

    @SerializedName("game_ping")
    private List<String> gamePingUrls;



    public List<ConnectivityItem> getConnectivityDetects() {
        // CollectionUtils.isEmpty treats null and an empty list alike, so a config that sends []
        // also gets the defaults. The getter returns the field itself, so a caller that edits the
        // returned list changes the stored one.
        if (CollectionUtils.isEmpty(connectivityDetects)) {
            connectivityDetects = ConnectivityUrls.getConnectionItems();
        }
        return connectivityDetects;
    }

    public List<String> getDownloadUrls() {
        if (CollectionUtils.isEmpty(downloadUrls)) {
            downloadUrls = ConnectivityUrls.getDownloadUrls();
        }
        return downloadUrls;
    }

    public List<String> getGamePingUrls() {
        if (CollectionUtils.isEmpty(gamePingUrls)) {
            gamePingUrls = ResourceUtil.getGamePingUrls();
        }
        return gamePingUrls;
    }

    public List<String> getPingUrls() {
        if (CollectionUtils.isEmpty(pingUrls)) {
            pingUrls = ConnectivityUrls.getPingUrls();
        }
        return pingUrls;
    }

    public List<String> getUploadUrls() {
        if (CollectionUtils.isEmpty(uploadUrls)) {
            uploadUrls = ConnectivityUrls.getUploadUrls();
        }
        return uploadUrls;
    }
}
