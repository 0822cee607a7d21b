/*
 * Sends one HTTP GET probe to a ConnectivityItem's URL and turns the outcome into a
 * CaptivePortalProbeResult. Response time covers only getResponseCode, timed on the
 * elapsed-realtime clock; the body is read afterwards so a 200 can be checked against the item's
 * expected code and content. The open connection sits in a volatile field swapped under this
 * object's lock, which lets disconnect, called from another thread, abort a probe.
 */
package com.bravidor.speedtestmaster.core.connectivity;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.model.ConnectivityItem;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectivityTask {

    private static final String TAG = ConnectivityTask.class.getSimpleName();
    private volatile HttpURLConnection connection = null;
    private static final int SOCKET_TIMEOUT_MS = 4000;

    public ConnectivityTask() {
    }
    protected CaptivePortalProbeResult sendHttpProbe(ConnectivityItem item) {
        URL url = null;
        long responseTime = -1;
        // These defaults remain when URL creation or connecting throws, so such a result is never
        // successful.
        int responseCode = 599;
        try {
            url = new URL(item.getUrl());
            synchronized (this) {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setConnectTimeout(SOCKET_TIMEOUT_MS);
            connection.setReadTimeout(SOCKET_TIMEOUT_MS);
            connection.setUseCaches(false);
            long startTime = SystemClock.elapsedRealtime();
            responseCode = connection.getResponseCode();
            responseTime = SystemClock.elapsedRealtime() - startTime;
            String body = readStream();
            if (!TextUtils.isEmpty(body)){
                // readStream appends a newline after each line, so stripping them lets a one-line
                // body compare equal to the expected content.
                body = body.replaceAll("\n", "");
            }
            LogUtil.d(TAG, "responseCode: " + responseCode + " responseBody: " + body + " content " + item.getContent());
            // 返回200且内容与预期一致时，才视为204
            if (responseCode == HttpURLConnection.HTTP_OK && responseCode == item.getCode()  && item.getContent().equalsIgnoreCase(body)) {
               LogUtil.d(TAG, "200 response interpreted as 204 response.");
               responseCode = HttpURLConnection.HTTP_NO_CONTENT;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "Probably not a portal: exception " + e);
        } finally {
            // Runs after success or failure, so each probe releases its own connection.
            disconnect();
        }
       return new CaptivePortalProbeResult(responseCode, responseTime);
    }

    private String readStream(){
        try {
            // Any read failure, including getInputStream throwing on an error status, returns
            // null, which equalsIgnoreCase treats as no match.
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line + "\n");
            }
            return response.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public void disconnect() {
        HttpURLConnection conn;
        synchronized (this) {
            conn = connection;
            connection = null;
        }
        if (conn != null) {
            conn.disconnect();
            LogUtil.d(TAG, "disconnect");
        }
    }

}
