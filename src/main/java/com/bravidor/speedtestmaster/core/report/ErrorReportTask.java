/*
 * Sends an error report built from a type code, a message and current device and network details.
 * The most recent error is kept in static fields so reportHistoryError can send it again later.
 * Every new task overwrites that record, and a successful post clears it only if it still holds
 * this task's type and message, so a newer error created meanwhile stays pending. Reports are
 * queued on TaskManager through reportError.
 */
package com.bravidor.speedtestmaster.core.report;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.core.API;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.TaskManager;
import com.bravidor.speedtestmaster.model.ErrorReport;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ErrorReportTask implements Runnable {
    /**
     * Error type codes must stay positive, since run skips types at or below 0 and -1 marks that
     * no error is pending.
     */
    public static final int ERROR_UI_DESTROY = 1;
    public static final int ERROR_NET_EXCEPTION = 2;
    public static final int ERROR_DOWNLOAD_TIMEOUT = 3;
    public static final int ERROR_UPLOAD_TIMEOUT= 4;
    public static final int ERROR_PING_TEST = 5;
    public static final int ERROR_DOWNLOAD_TEST = 6;
    public static final int ERROR_UPLOAD_TEST = 7;


    private static int sErrorType = -1;
    private static String sErrorMsg;
    private static String sErrorDetail;

    private final int mErrorType;
    private final String mErrorMsg;

    /**
     * The constructor itself records the error as pending, before any request is made.
     */
    public ErrorReportTask(int errorId, String msg, String detail) {
        mErrorType = errorId;
        mErrorMsg = msg;
        sErrorMsg = msg;
        sErrorType = errorId;
        sErrorDetail = detail;
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        try {
            if (mErrorType <= 0) {
                return;
            }

            LogUtil.d("SpeedTest", "ErrorReportTask.run:  sErrorType: " + mErrorType + " sErrorMsg: " + mErrorMsg);

            ErrorReport report = new ErrorReport();
            report.setErrorType(mErrorType);
            report.setErrorMsg(mErrorMsg);
            report.setCountry(SpeedTestUtils.getCountry(App.getApp()));

            DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
            report.setOsName(deviceInfo.getOsname());
            report.setOsVersion(deviceInfo.getOsversion());
            report.setAppVersion(SpeedTestUtils.getAppVersion());
            report.setIsp(SpeedTestUtils.getSimOperator());
            report.setNetwork(SpeedTestUtils.getNetType(App.getApp()));
            report.setSsid(SpeedTestUtils.getSSID());
            report.setDevModel(Build.MODEL);
            report.setManufacturer(Build.MANUFACTURER);
            report.setUuid(Settings.Secure.getString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID));

            reportToServer(report);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportToServer(ErrorReport mErrorReport) throws IOException {
        Gson gson = new Gson();
        OkHttpClient client = new OkHttpClient();


        String json = gson.toJson(mErrorReport, ErrorReport.class);

        LogUtil.d("SpeedTest", "ErrorReportTask.reportToServer: " + json);

        RequestBody body = RequestBody.create(Constant.JSON, json);
        Request request = new Request.Builder()
                .url(API.getUrl("/st/v1/reports/error/"))
                .post(body)
                .build();
        Response response = client.newCall(request).execute();

        // The message check uses ==, so it matches only while the static field holds the very
        // string object given to this task. Example: a type 2 task succeeds after a type 3 task
        // was created; the static type is 3, so the type 3 error stays pending.
        if (response != null && response.isSuccessful() && sErrorType == mErrorType && sErrorMsg == mErrorMsg) {
            sErrorType = -1;
            sErrorMsg = null;
        }

        LogUtil.d("SpeedTest", "HttpPostUploadTask.sendFileToServer response: " + response);
        if (response != null) {
            response.close();
        }
    }

    /**
     * Resends the remembered error when one is pending. The new task writes the same values back
     * into the static fields, and the detail is carried over as well.
     */
    public static void reportHistoryError() {
        if (sErrorType > 0) {
            reportError(sErrorType, sErrorMsg, sErrorDetail);
        }
    }

    public static void reportError(int errorType, String errorMsg, String errorDetail) {
        TaskManager.getInstance().submit(new ErrorReportTask(errorType, errorMsg, errorDetail));
    }
}
