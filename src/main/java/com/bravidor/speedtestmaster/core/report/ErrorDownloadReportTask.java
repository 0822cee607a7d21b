/*
 * Collects URL results under one report type and posts them as JSON to the reports endpoint,
 * telling an optional listener whether the HTTP call succeeded. Instances come only from the three
 * factory methods, each fixing the type string. Callers add URLs with addReportUrl, may set a
 * listener, then call report, which hands the task to TaskManager so the blocking request runs
 * there.
 */
package com.bravidor.speedtestmaster.core.report;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.bravidor.speedtestmaster.core.API;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.TaskManager;
import com.bravidor.speedtestmaster.model.ResourceReport;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ErrorDownloadReportTask implements Runnable {

    private ErrorDownloadReportTask(String type) {
        mReport = new ResourceReport(type);
    }

    private ResourceReport mReport;

    private OnReportListener mListener = null;

    /**
     * Only onSuccess must be implemented; onError does nothing unless overridden.
     */
    public abstract static class OnReportListener {
        abstract public void onSuccess();

        public void onError() {
        }
    }

    public void setReportListener(OnReportListener listener) {
        mListener = listener;
    }

    public static ErrorDownloadReportTask createReportResult() {
        return new ErrorDownloadReportTask("ReportResult");
    }

    public static ErrorDownloadReportTask createReportError() {
        return new ErrorDownloadReportTask("ReportError");
    }

    public static ErrorDownloadReportTask createResourceCheck() {
        return new ErrorDownloadReportTask("ResourceCheck");
    }

    public void addReportUrl(String url, int status) {
        mReport.reportData.addResource(new ResourceReport.Item(url, status));
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        try {
            reportToServer();
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public void reportToServer() throws IOException {
        Gson gson = new Gson();

        OkHttpClient client = new OkHttpClient();

        String json = gson.toJson(mReport, ResourceReport.class);

        LogUtil.e("reportToServer", "ErrorReportTask.reportToServer: " + json);

        RequestBody body = RequestBody.create(Constant.JSON, json);
        Request request = new Request.Builder()
                .url(API.getUrl("/st/v2/reports/"))
                .post(body)
                .build();
        // execute blocks until the response arrives, so this must run off the main thread.
        Response response = client.newCall(request).execute();
        try {
            // With no listener the method returns here, but the finally block still closes the
            // response.
            if (mListener == null) {
                return;
            }
            // Only a 2xx status counts as success; any other status calls onError.
            if (response != null && response.isSuccessful()) {
                mListener.onSuccess();
            } else {
                mListener.onError();
            }
            LogUtil.d("SpeedTest", "ErrorDownloadReportTask.reportToServer response: " + response);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public void report() {
        TaskManager.getInstance().submit(this);
    }
}
