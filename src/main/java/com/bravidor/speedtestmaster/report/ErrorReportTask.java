/*
 * Sends an error report with device, network and app details to the server on a TaskManager
 * thread, and remembers the latest error in static fields so it can be resent. reportError creates
 * a task, and its constructor records the error as the latest one. run builds an ErrorInfo and
 * posts it as JSON. A successful post clears the remembered error unless a newer one has replaced
 * it. reportHistoryError resubmits the remembered error, if there is one.
 */
package com.bravidor.speedtestmaster.report;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.API;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.TaskManager;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ErrorReportTask implements Runnable {
    public static final int ERROR_UI_DESTROY = 1;
    public static final int ERROR_NET_EXCEPTION = 2;
    public static final int ERROR_DOWNLOAD_TIMEOUT = 3;
    public static final int ERROR_UPLOAD_TIMEOUT = 4;
    public static final int ERROR_PING_TEST = 5;
    public static final int ERROR_DOWNLOAD_TEST = 6;
    public static final int ERROR_UPLOAD_TEST = 7;

    /**
     * The latest reported error, shared across tasks and written under the class lock; a type of
     * -1 means nothing is pending.
     */
    private static String sErrorMsg;
    private static int sErrorType = -1;
    private static String sErrorDetail;

    /**
     * Per-task copies of the error, kept so that a successful post can be matched against the
     * shared record.
     */
    private final String mErrorMsg;
    private final int mErrorType;

    /**
     * Private, so tasks are made only through reportError. Every construction overwrites the
     * shared pending error, including when reportHistoryError resubmits the same error.
     */
    private ErrorReportTask(int errorType, String errorMsg, String errorDetail) {
        mErrorMsg = errorMsg;
        mErrorType = errorType;
        synchronized (ErrorReportTask.class) {
            sErrorMsg = errorMsg;
            sErrorType = errorType;
            sErrorDetail = errorDetail;
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        try {
            // Types of zero or below are skipped, so nothing is posted for the -1 placeholder.
            if (mErrorType <= 0) {
                return;
            }
            LogUtil.d("SpeedTest", "ErrorReportTask.run: " + " sErrorType: " + mErrorType +
                    " sErrorMsg: " + mErrorMsg);

            ErrorInfo errorReport = new ErrorInfo();
            errorReport.setErrorCode(mErrorType);
            errorReport.setErrorMessage(mErrorMsg);
            errorReport.setCountry(SpeedTestUtils.getCountry(SpeedTestApplication.getInstance()));
            DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
            errorReport.setOsName(deviceInfo.getOsname());
            errorReport.setOsVersion(deviceInfo.getOsversion());
            errorReport.setAppVersion(SpeedTestUtils.getAppVersion());
            errorReport.setIsp(SpeedTestUtils.getSimOperator());
            errorReport.setNetwork(SpeedTestUtils.getNetType());
            errorReport.setSsid(SpeedTestUtils.getSSID());
            errorReport.setDevModel(Build.MODEL);
            errorReport.setManufacturer(Build.MANUFACTURER);
            @SuppressLint("HardwareIds")
            String androidId = Settings.Secure.getString(SpeedTestApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            errorReport.setUuid(androidId);

            reportToServer(errorReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportToServer(ErrorInfo errorReport) throws Exception {
        Gson gson = new Gson();
        OkHttpClient client = new OkHttpClient();
        String json = gson.toJson(errorReport, ErrorInfo.class);
        LogUtil.d("SpeedTest", "ErrorReportTask.reportToServer: " + json);
        RequestBody body = RequestBody.create(Constant.JSON, json);
        Request request = new Request.Builder()
                .url(API.getUrl("/st/v1/reports/error/"))
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            synchronized (ErrorReportTask.class) {
                // The pending error is cleared only if it still holds this task's type and the
                // same message instance. If another task has since recorded a different error,
                // that newer one stays pending.
                if (sErrorType == mErrorType && sErrorMsg == mErrorMsg) {
                    sErrorType = -1;
                    sErrorMsg = null;
                }
            }
        }
        LogUtil.d("SpeedTest", "HttpPostUploadTask.sendFileToServer response: " + response);
        response.close();
    }

    public static void reportHistoryError() {
        // Resubmitting creates a new task, which records the same error again, so the error stays
        // pending until a post succeeds.
        if (sErrorType > 0) {
            reportError(sErrorType, sErrorMsg, sErrorDetail);
        }
    }

    public static void reportError(int errorType, String errorMsg, String errorDetail) {
        TaskManager.getInstance().submit(new ErrorReportTask(errorType, errorMsg, errorDetail));
    }
}
