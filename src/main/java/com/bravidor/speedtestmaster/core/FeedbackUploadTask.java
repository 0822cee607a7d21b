/*
 * Turns a user's feedback text and optional email into a JSON payload with device, locale and
 * network details, then posts it on a background task. submitFeedback wraps the inputs in a task
 * and hands it to TaskManager. run builds the payload and postFeedback sends it, clearing the
 * stored text and email on a 2xx response.
 */
package com.bravidor.speedtestmaster.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackUploadTask implements Runnable {
    private String feedbackContent;
    private String email;

    public FeedbackUploadTask(String content, String emailAddr) {
        feedbackContent = content;
        email = emailAddr;
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        try {
            // Null or empty feedback sends nothing.
            if (TextUtils.isEmpty(feedbackContent)) {
                return;
            }

            JSONObject feedBackJson = new JSONObject();
            feedBackJson.put("app_type", 111);
            String uuid = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The numeric id is the String hash of ANDROID_ID, which may be negative, and an empty
            // or null id falls back to 1. The raw id is also sent as the token.
            feedBackJson.put("user_id", TextUtils.isEmpty(uuid) ? 1 : uuid.hashCode());
            feedBackJson.put("token", uuid);
            String country = SpeedTestUtils.getCountry(App.getInstance());
            feedBackJson.put("country", country);
            feedBackJson.put("email", email);
            feedBackJson.put("app_package_name", App.getInstance().getPackageName());
            feedBackJson.put("app_version", SpeedTestUtils.getAppVersion());
            int networkType = SpeedTestUtils.getNetworkType(new NetworkOperate(App.getInstance()));
            feedBackJson.put("network_type", networkType);
            feedBackJson.put("operator_name", SpeedTestUtils.getOperatorName());
            feedBackJson.put("dev_model", Build.MODEL);

            DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
            feedBackJson.put("sys_version", deviceInfo.getOsVersion());
            feedBackJson.put("sys_language", deviceInfo.getLanguage());

            // The free text becomes the single entry of a questions array, always under the
            // category Others.
            JSONArray questionArray = new JSONArray();
            JSONObject questionObj = new JSONObject();
            questionObj.put("category", "Others");
            questionObj.put("detail", feedbackContent);
            questionArray.put(questionObj);
            feedBackJson.put("questions", questionArray);

            postFeedback(feedBackJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postFeedback(String jsonParam) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(Constant.JSON_MEDIA_TYPE, jsonParam);
        Request request = new Request.Builder()
                .url("https://203.0.113.10/fb/v1/reports/")
                .post(body)
                .build();

        Call call = client.newCall(request);
        // Try-with-resources closes the response whether or not the upload succeeded.
        try (Response response = FirebasePerfOkHttpClient.execute(call)) {
            if (response != null && response.isSuccessful()) {
                // Clearing the fields makes a second run of the same instance return early at the
                // empty check instead of posting twice.
                feedbackContent = null;
                email = null;
            }
        }
    }

    /**
     * The caller gets no result or callback.
     */
    public static void submitFeedback(String desc, String emailAddr) {
        FeedbackUploadTask task = new FeedbackUploadTask(desc, emailAddr);
        TaskManager.getInstance().execute(task);
    }
}
