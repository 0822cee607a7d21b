/*
 * Builds a named resource report, turns it into JSON with Gson and posts it to the reports
 * endpoint, then tells an optional listener whether the server answered with success. Callers
 * create it through createResourceCheckTask and add url/status pairs with addItem. They then call
 * submit, which hands the task to TaskManager so that run sends the report. run prints any
 * exception and swallows it, so a request that throws never reaches onFailure.
 */
package com.bravidor.speedtestmaster.core;

import android.annotation.SuppressLint;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ErrorDownloadReportTask implements Runnable {
    private ResourceReport report;
    private OnReportListener reportListener = null;

    /**
     * Subclasses must implement onSuccess, while onFailure does nothing unless overridden.
     */
    abstract public static class OnReportListener {
        public abstract void onSuccess();

        public void onFailure() {
        }
    }

    private ErrorDownloadReportTask(String name) {
        report = new ResourceReport(name);
    }

    public static ErrorDownloadReportTask createResourceCheckTask() {
        return new ErrorDownloadReportTask("ResourceCheck");
    }

    public void addItem(String url, int status) {
        // An item equal to one already in the list, with the same url and status, is dropped by
        // ReportData.add.
        report.data.add(new ResourceReport.Item(url, status));
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        try {
            sendReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The OkHttp call is synchronous, so this blocks the calling thread until the response
     * arrives.
     */
    public void sendReport() throws IOException {
        Gson gson = new Gson();
        OkHttpClient client = new OkHttpClient();

        String json = gson.toJson(report, ResourceReport.class);
        RequestBody body = RequestBody.create(Constant.MEDIA_TYPE_JSON, json);
        Request request = new Request.Builder().url(API.buildUrl("st/v2/reports/")).post(body).build();
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        try {
            // Returning here still runs the finally block, so the response is closed even with no
            // listener.
            if (reportListener == null) return;
            if (response != null && response.isSuccessful()) {
                reportListener.onSuccess();
            } else {
                reportListener.onFailure();
            }
        } finally {
            // Closing releases the connection on every path, including the early return.
            if (response != null) response.close();
        }
    }


    public void submit() {
        TaskManager.getInstance().execute(this);
    }
}
