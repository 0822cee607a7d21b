/*
 * Request body with three fields preset: app_id and os_name both 1, and os_version taken from the
 * device release string. The setters can replace the presets and fill in the uuid, the networking
 * code and the two speeds.
 */
package com.bravidor.speedtestmaster.bean;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class RankRequestBody {
    @SerializedName("app_id")
    private int appId = 1;
    @SerializedName("app_uuid")
    private String appUuid;
    private int networking;
    @SerializedName("os_name")
    private int osName = 1;
    @SerializedName("os_version")
    private String osVersion = Build.VERSION.RELEASE;
    /**
     * Serialized under the JSON key "speed", next to the separately named upload_speed.
     */
    private long speed;
    @SerializedName("upload_speed")
    private long uploadSpeed;

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public void setNetworking(int networking) {
        this.networking = networking;
    }

    public void setOsName(int osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }
}
