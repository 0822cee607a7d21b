/*
 * Holds an upload token and its expiry time, filled by Gson from the JSON keys "upload_token" and
 * "expire_at".
 */
package com.bravidor.speedtestmaster.model;

import com.google.gson.annotations.SerializedName;

/**
 * 七牛上传 Token
 */

public class QiniuToken {

    @SerializedName("upload_token") private String token;
    @SerializedName("expire_at") private long expireTime;

    public String getToken() {
        return token;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
