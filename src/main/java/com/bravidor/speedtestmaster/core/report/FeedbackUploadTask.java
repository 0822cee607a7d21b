/*
 * Posts user feedback with device and network details as JSON to a fixed feedback endpoint. The
 * latest feedback and email are kept in static fields until a post succeeds, so
 * reportHistoryFeedback can resend them. Each new task overwrites that pending pair under the
 * class lock, and a successful post clears it only when the pair still equals this task's text and
 * email. Tasks run through TaskManager via reportFeedback.
 */
package com.bravidor.speedtestmaster.core.report;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.TaskManager;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackUploadTask implements Runnable {
    /**
     * Sent as app_type in every feedback body.
     */
    public static final int FEEDBACK_APP_TYPE = 111;

    private static String sUserFeedback;
    private static String sUserEmail;

    private final String mUserFeedback;
    private final String mUserEmail;

    public FeedbackUploadTask(String suggestions, String email) {
        mUserFeedback = suggestions;
        mUserEmail = email;
        synchronized (FeedbackUploadTask.class) {
            sUserFeedback = suggestions;
            sUserEmail = email;
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        try {
            // Empty feedback is not sent, though the constructor has already stored it as pending;
            // reportHistoryFeedback ignores an empty pending text.
            if (TextUtils.isEmpty(mUserFeedback)) {
                return;
            }

            LogUtil.d("SpeedTest", "FeedbackUploadTask.run:  suggestions: " + mUserFeedback + " email: " + mUserEmail);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_type", FEEDBACK_APP_TYPE);
            String uuId = Settings.Secure.getString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            // user_id is the hash code of the device ANDROID_ID, or 1 when that ID is null or
            // empty; the raw ID goes in token.
            jsonObject.put("user_id", TextUtils.isEmpty(uuId) ? 1 : uuId.hashCode());
            jsonObject.put("token", uuId);
            jsonObject.put("country", SpeedTestUtils.getCountry(App.getApp()));
            jsonObject.put("email", mUserEmail);
            jsonObject.put("app_package_name", App.getApp().getPackageName());
            jsonObject.put("app_version", SpeedTestUtils.getAppVersion());
            jsonObject.put("network_type", SpeedTestUtils.getNetType(App.getApp()));
            jsonObject.put("operator_name", SpeedTestUtils.getSimOperator());
            jsonObject.put("dev_model", Build.MODEL);

            DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
            jsonObject.put("sys_version", deviceInfo.getOsversion());
            jsonObject.put("sys_language", deviceInfo.getLanguage());

            // The feedback text goes in a one-element questions array under the fixed category
            // Others.
            JSONArray questionArray = new JSONArray();
            JSONObject questionObj = new JSONObject();
            questionObj.put("category", "Others");
            questionObj.put("detail", mUserFeedback);
            questionArray.put(questionObj);
            jsonObject.put("questions", questionArray);


            reportToServer(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportToServer(String questionStr) throws IOException {
        OkHttpClient client = new OkHttpClient();

        LogUtil.d("SpeedTest", "FeedbackUploadTask.reportToServer: " + questionStr);

        RequestBody body = RequestBody.create(Constant.JSON, questionStr);
        Request request = new Request.Builder()
                .url("https://203.0.113.10/fb/v1/reports/")
                .post(body)
                .build();
        // reportFeedback hands the task to TaskManager, so run and this blocking call happen
        // there.
        Response response = client.newCall(request).execute();

        if (response != null && response.isSuccessful()) {
            synchronized (FeedbackUploadTask.class) {
                // TextUtils.equals compares contents, so a resend with the same text and email
                // clears the pending pair even though it is a different task. A non-2xx response,
                // or an exception caught in run, leaves the pair for the next
                // reportHistoryFeedback.
                if (TextUtils.equals(sUserFeedback, mUserFeedback) && TextUtils.equals(sUserEmail, mUserEmail)) {
                    sUserFeedback = null;
                    sUserEmail = null;
                }
            }
        }

        LogUtil.d("SpeedTest", "HttpPostUploadTask.sendFileToServer response: " + response);
        if (response != null) {
            response.close();
        }
    }

    public static void reportHistoryFeedback() {
        if (!TextUtils.isEmpty(sUserFeedback)) {
            reportFeedback(sUserFeedback, sUserEmail);
        }
    }

    public static void reportFeedback(String suggestions, String email) {
        TaskManager.getInstance().submit(new FeedbackUploadTask(suggestions, email));
    }
}
