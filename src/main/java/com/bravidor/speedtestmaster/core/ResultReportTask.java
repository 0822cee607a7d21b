/*
 * Builds one speed test result report and posts it as JSON to the report endpoint. run fills a
 * TestResultReport from the measured values plus country, OS, app version, ISP, network type,
 * Wi-Fi details, location, device model and the Secure ANDROID_ID, then hands it to submitReport.
 * submitReport serializes the report with Gson and sends one POST through OkHttp, timed by
 * FirebasePerfOkHttpClient. Any exception in either step is printed and swallowed, so a failed
 * report never reaches the caller.
 */
package com.bravidor.speedtestmaster.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.model.TestResultReport;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ResultReportTask implements Runnable {
    private int ping;

    private float uploadSpeed;

    private float downloadSpeed;

    /**
     * Download comes before upload in the parameter list, although the fields are assigned in the
     * other order; passing them swapped would file each speed under the other.
     */
    public ResultReportTask(int ping, float downloadSpeed, float uploadSpeed) {
        this.ping = ping;
        this.uploadSpeed = uploadSpeed;
        this.downloadSpeed = downloadSpeed;
    }

    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        try {
            // A run where all three measurements are zero sends no report.
            if (ping == 0 && uploadSpeed == 0 && downloadSpeed == 0) {
                return;
            }

            TestResultReport report = new TestResultReport();
            report.setPing(ping);
            // Each speed is multiplied by 8 and rounded to a whole number, e.g. 12.4 × 8 = 99.2,
            // sent as 99.
            report.setDownloadSpeed(Math.round(downloadSpeed * 8));
            report.setUploadSpeed(Math.round(uploadSpeed * 8));
            report.setCountry(SpeedTestUtils.getCountry(App.getInstance()));
            DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
            report.setOsName(deviceInfo.getOsName());
            report.setOsVersion(deviceInfo.getOsVersion());
            report.setAppVersion(SpeedTestUtils.getAppVersion());
            report.setIsp(SpeedTestUtils.getIsp());
            NetworkOperate networkOperate = new NetworkOperate(App.getInstance());
            report.setNetwork(SpeedTestUtils.getNetworkType(networkOperate));
            report.setSsid(SpeedTestUtils.getSsid());
            // The RSSI lookup gets true only when NetworkOperate reports connection type 2.
            report.setRssi(SpeedTestUtils.getRssi(2 == networkOperate.getConnectionType()));
            report.setLatitude(SpeedTestUtils.getLatitude());
            report.setLongitude(SpeedTestUtils.getLongitude());
            report.setDevModel(Build.MODEL);
            report.setManufacturer(Build.MANUFACTURER);
            report.setUuid(Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
            submitReport(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitReport(TestResultReport report) throws IOException {
        Gson gson = new Gson();
        OkHttpClient okHttpClient = new OkHttpClient();
        String json = gson.toJson(report, TestResultReport.class);
        RequestBody requestBody = RequestBody.create(Constant.MEDIA_TYPE_JSON, json);
        Request httpRequest = new Request.Builder().url(API.getUrl("st/v1/reports/result/")).post(requestBody).build();
        // The call runs synchronously on the calling thread, and the response is closed unread, so
        // the server's reply is ignored and only an IOException from the call itself reaches run.
        FirebasePerfOkHttpClient.execute(okHttpClient.newCall(httpRequest)).close();
    }
}
