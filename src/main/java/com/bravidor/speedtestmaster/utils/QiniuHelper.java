/*
 * Reads a cached upload token and its expiry from the private "app.prefs" SharedPreferences and
 * decides whether uploads may use it. Uploads count as available only when the online config flag
 * is "1", the upload URL is non-empty, and more than 300 seconds of token life remain.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.TestUploadSpeed;

/**
 * 七牛
 */

public class QiniuHelper {

    private static final String SP_KEY_TOKEN = "qiniu_token_android_upload_key";
    private static final String SP_KEY_EXPIRE_TIME = "qiniu_token_expire_time_android_upload_key";

    /**
     * 获取上传token
     * @return token
     */
    public static String getUploadToken() {
        SharedPreferences sp = SpeedTestApplication.getInstance().getSharedPreferences("app.prefs",
                Context.MODE_PRIVATE);
        // Returns null when no token has been stored.
        return sp.getString(SP_KEY_TOKEN, null);
    }

    /**
     * 上传token剩余有效时间（秒）
     */
    public static long getTokenRemainingSeconds() {
        SharedPreferences sp = SpeedTestApplication.getInstance().getSharedPreferences("app.prefs",
                Context.MODE_PRIVATE);
        // The stored expiry is treated as epoch seconds, so the current millis are divided by
        // 1000. With no stored value, the default 0 makes the result negative. For example, expiry
        // 1000 at 700000 ms gives 300.
        return sp.getLong(SP_KEY_EXPIRE_TIME, 0) - System.currentTimeMillis() / 1000;
    }

    /**
     * 七牛上传是否有效
     * @return <code>true</code>有效，<code>false</code>无效，不可使用
     */
    public static boolean isQiniuUploadAvailable() {
        // The comparison is strict, so exactly 300 seconds left fails.
        return "1".equals(OnlineConfig.getString("is_upload_qiniu"))
                && !TextUtils.isEmpty(TestUploadSpeed.uploadUrl) && getTokenRemainingSeconds() > 300L;
    }

}
