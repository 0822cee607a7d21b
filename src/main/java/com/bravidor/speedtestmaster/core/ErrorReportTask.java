/*
 * Collects device, network and app details into an ErrorReport and posts it as JSON to the
 * error-report endpoint on a background task. reportError creates the task and hands it to
 * TaskManager. Each constructor call also overwrites the class-wide pending-report fields, so they
 * always describe the newest report. A successful upload clears that pending state only if no
 * newer report has replaced it, and retryReport resends whatever is still pending.
 */
package com.bravidor.speedtestmaster.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.model.ErrorReport;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ErrorReportTask implements Runnable {
    /**
     * Shared pending-report state. A value of -1 means nothing is pending, and retryReport only
     * fires for values above zero.
     */
    private static int errorType = -1;
    private static String errorMsg;
    private static String errorDetail;
    private final int reportType;
    private final String reportMsg;

    public ErrorReportTask(int type, String msg, String errDetail) {
        reportType = type;
        reportMsg = msg;
        // These are written before the task runs, so a report that is queued but not yet sent is
        // already retryable.
        errorMsg = msg;
        errorType = type;
        errorDetail = errDetail;
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
       try {
           // Types of zero or below are dropped without any network call.
           if (reportType <= 0) {
               return;
           }

           ErrorReport report = new ErrorReport();
           report.setErrorType(reportType);
           report.setErrorMsg(reportMsg);
           String country = SpeedTestUtils.getCountry(App.getInstance());
           report.setCountry(country);

           DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
           report.setOsName(deviceInfo.getOsName());
           report.setOsVersion(deviceInfo.getOsVersion());
           report.setAppVersion(SpeedTestUtils.getAppVersion());
           report.setIsp(SpeedTestUtils.getOperatorName());
           int networkType = SpeedTestUtils.getNetworkType(new NetworkOperate(App.getInstance()));
           report.setNetwork(networkType);
           report.setSsid(SpeedTestUtils.getSsid());
           report.setLatitude(SpeedTestUtils.getLatitude());
           report.setLongitude(SpeedTestUtils.getLongitude());
           report.setDevModel(Build.MODEL);
           report.setManufacturer(Build.MANUFACTURER);
           String uuid = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
           report.setUuid(uuid);

           uploadReport(report);
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    public void uploadReport(ErrorReport report) throws IOException {
        Gson gson = new Gson();
        OkHttpClient client = new OkHttpClient();
        String jsonParam = gson.toJson(report, ErrorReport.class);
        RequestBody body = RequestBody.create(Constant.JSON_MEDIA_TYPE, jsonParam);
        Request request = new Request.Builder()
                .url(API.getUrl("st/v1/reports/error/"))
                .post(body)
                .build();

        Call call = client.newCall(request);
        Response response = FirebasePerfOkHttpClient.execute(call);
        if (response != null && response.isSuccessful()) {
            synchronized (ErrorReportTask.class) {
                // The message is compared by reference, so the pending report is cleared only
                // while it is still the one this task sent. A newer report with the same type
                // keeps its state.
                if (errorType == reportType && errorMsg == reportMsg) {
                    errorType = -1;
                    errorMsg = null;
                }
            }
        }
        if (response != null) {
            response.close();
        }
    }

    /**
     * Schedules a new task for the pending report, and that task registers itself as pending again
     * through the constructor.
     */
    public static void retryReport() {
        if (errorType > 0) {
            reportError(errorType, errorMsg, errorDetail);
        }
    }

    public static void reportError(int type, String desc, String errorDetail) {
        ErrorReportTask task = new ErrorReportTask(type, desc, errorDetail);
        TaskManager.getInstance().execute(task);
    }
}
