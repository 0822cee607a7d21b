package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import b.aa;
import b.ab;
import b.ac;
import b.v;
import b.x;

import com.google.a.f;
import com.google.a.o;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.model.QiniuToken;
import com.bravidor.speedtestmaster.utils.QiniuHelper;

import java.io.IOException;

public class UpdateQiniuTokenThread extends Thread {
    v mediaType =
            v.a("application/json; charset=utf-8");

    @Override
    public synchronized void start() {
        // only refresh when the cached token has at most 600 seconds left
        if (QiniuHelper.getTokenValidTime() <= 600L) {
            super.start();
        }
    }

    @Override
    public void run() {
        try {
            ac response = requestToken();
            if (response != null) {
                String json = null;
                if (response.f() != null) {
                    json = response.f().e();
                }
                // A missing or empty body leaves the stored token and expiry time unchanged.
                if (!TextUtils.isEmpty(json)) {
                    f gson = new f();
                    QiniuToken token = gson.a(json, QiniuToken.class);
                    SharedPreferences sp = App.getInstance().getSharedPreferences("app.prefs",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Token and expiry are saved together under the same upload key that
                    // QiNiuUploadTask sends. apply() writes them without blocking this thread.
                    editor.putString("qiniu_token_android_upload_key", token.getToken());
                    editor.putLong("qiniu_token_expire_time_android_upload_key", token.getExpireTime());
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // Any failure here is only printed, and the previously stored values stay in place.
            e.printStackTrace();
        }
    }

    private ac requestToken() {
        o paramJson = new o();
        paramJson.a("platform", "Qiniu");
        paramJson.a("key", "android_upload_key");

        ab requestBody = ab.a(mediaType, paramJson.toString());

        String url = API.getBaseUrl() + "st/v1/token/";
        aa request = new aa.a().a(url).a(requestBody).b();
        x client = new x();
        ac response = null;
        try {
            response = client.a(request).a();
        } catch (IOException e) {
            // A network failure returns null, which run() treats as nothing to store.
            e.printStackTrace();
        }
        return response;
    }
}
