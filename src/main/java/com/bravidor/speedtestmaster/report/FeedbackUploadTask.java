/*
 * Uploads user feedback text and an optional email, along with device and app details, as JSON to
 * a feedback endpoint on a TaskManager thread. Each new task also stores its feedback in static
 * fields as the latest unsent feedback. run builds the JSON, and reportToServer posts it and
 * clears the stored feedback on success if it still matches. reportHistoryFeedback resubmits
 * stored feedback, so an upload that failed can be retried later.
 */
package com.bravidor.speedtestmaster.report;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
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
    public static final int FEEDBACK_APP_TYPE = 111;

    /**
     * The latest feedback not yet confirmed as uploaded; a null or empty value means nothing is
     * pending.
     */
    private static String sUserFeedback;
    private static String sUserEmail;

    private final String mUserFeedback;
    private final String mUserEmail;

    /**
     * Public, so callers can also build and run a task directly; either way, the shared pending
     * feedback is overwritten.
     */
    public FeedbackUploadTask(String userFeedback, String userEmail) {
        mUserFeedback = userFeedback;
        mUserEmail = userEmail;
        sUserFeedback = userFeedback;
        sUserEmail = userEmail;
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        try {
            // Empty feedback is never sent, though the constructor has already made it the pending
            // feedback.
            if (TextUtils.isEmpty(mUserFeedback)) {
                return;
            }
            LogUtil.d("SpeedTest", "FeedbackUploadTask.run: " + " suggestions: "
                    + mUserFeedback + " email: " + mUserEmail);

            JSONObject feedbackJson = new JSONObject();
            feedbackJson.put("app_type", FEEDBACK_APP_TYPE);
            String androidId = Settings.Secure.getString(SpeedTestApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // user_id is the hash of ANDROID_ID, or 1 when that id is null or empty; the raw id is
            // also sent as token.
            feedbackJson.put("user_id", (TextUtils.isEmpty(androidId) ? 1 : androidId.hashCode()));
            feedbackJson.put("token", androidId);
            feedbackJson.put("country", SpeedTestUtils.getCountry(SpeedTestApplication.getInstance()));
            feedbackJson.put("email", mUserEmail);
            feedbackJson.put("app_package_name", SpeedTestApplication.getInstance().getPackageName());
            feedbackJson.put("app_version", SpeedTestUtils.getAppVersion());
            feedbackJson.put("network_type", SpeedTestUtils.getNetType());
            feedbackJson.put("operator_name", SpeedTestUtils.getSimOperator());
            feedbackJson.put("dev_model", Build.MODEL);
            DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
            feedbackJson.put("sys_version", deviceInfo.getOsversion());
            feedbackJson.put("sys_language", deviceInfo.getLanguage());
            // The feedback text is sent as a single question in the Others category.
            JSONArray questionJsonArray = new JSONArray();
            JSONObject questionJson = new JSONObject();
            questionJson.put("category", "Others");
            questionJson.put("detail", mUserFeedback);
            questionJsonArray.put(questionJson);
            feedbackJson.put("questions", questionJsonArray);

            reportToServer(feedbackJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportToServer(String json) throws IOException {
        OkHttpClient client = new OkHttpClient();
        LogUtil.d("SpeedTest", "FeedbackUploadTask.reportToServer: " + json);
        RequestBody body = RequestBody.create(Constant.JSON, json);
        // The host is read from a system property, with a built-in default when the property is
        // not set.
        Request request = new Request.Builder()
                .url(System.getProperty("host.203.0.113.10", "https://203.0.113.10") + "/fb/v1/reports/")
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        try {
            // This is a content comparison: the pending feedback is cleared only when it still
            // equals this task's text, so a newer submission made meanwhile stays pending.
            if (response != null && response.isSuccessful()
                    && TextUtils.equals(sUserFeedback, mUserFeedback)) {
                sUserFeedback = null;
                sUserEmail = null;
            }
            LogUtil.d("SpeedTest", "HttpPostUploadTask.sendFileToServer response: " + response);
        } finally {
            // The response is closed whether or not the clearing and logging above succeeded.
            if (response != null) {
                response.close();
            }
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
