/*
 * Downloads a JSON file from a URL and saves it under a fixed name, making up to three attempts.
 * run calls downloadAppInfo, which returns true only when the response is HTTP 200 with a positive
 * content length, after writing the body to file and storing the current time in shared
 * preferences. After the attempts, if App.readRecommendAppInfo returns null,
 * App.loadRecommendAppInfo is called with the same file name.
 */
package com.bravidor.speedtestmaster.wifianalysis;

import android.content.Context;

import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SpeedResultInfoRunnable implements Runnable {

    private final Context context;
    private final String url;

    public SpeedResultInfoRunnable(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        // The loop stops at the first success; a failed or throwing attempt moves on to the next
        // one.
        for (int i = 3; i > 0; i--) {
            try {
                if (downloadAppInfo()) {
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not any download succeeded.
        App app = (App) context.getApplicationContext();
        String recommendContents = app.readRecommendAppInfo(context);
        if (recommendContents == null) {
            app.loadRecommendAppInfo(context, "TestResult_AppInfo_modified.json");
        }
    }

    private HttpParams createHttpParams() {
        HttpParams httpParams = new BasicHttpParams();
        // Allows 3 s to connect and 10 s of silence between reads.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
        return httpParams;
    }

    private boolean downloadAppInfo() {
        boolean result = false;
        DefaultHttpClient client = null;
        try {
            LogUtil.log("TEST", "下载结束页面 推荐APP信息文件");
            HttpGet httpGet = new HttpGet(new URI(url));
            client = new DefaultHttpClient(createHttpParams());
            HttpResponse response = client.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // An unknown length is reported as -1, so a response without a declared length counts
            // as a failure and is not saved.
            int length = (int) response.getEntity().getContentLength();
            if (statusCode == HttpURLConnection.HTTP_OK && length > 0) {
                InputStream is = response.getEntity().getContent();
                App.saveToFile(context, is, "TestResult_AppInfo_modified.json");
                // Records the success time in epoch milliseconds.
                SharedPreferenceUtil.putLong(context, "update_recommend_app_params", System.currentTimeMillis());
                LogUtil.log("Test", "下载结束页面推荐APP信息文件成功");
                result = true;
            }
        } catch (Throwable e) {

        } finally {
            // Shuts down the connection manager on every path, including after an exception.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }
}
