/*
 * Fetches the device's public IP address as plain text from a configurable web service and passes
 * it to an OnCheckIpListener. It calls onFailure when the body is empty, is not an IP address, or
 * the request throws.
 */
package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.utils.OnlineConfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;


import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IPCheckTask implements Runnable {
    private OnCheckIpListener listener;
    private Context context;

    public IPCheckTask(Context context, OnCheckIpListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String site = OnlineConfig.getString("ip_check_site");
            // The online config value wins. Otherwise a system property supplies the URL, and
            // failing that a built-in default service does.
            if (TextUtils.isEmpty(site)) {
                site = System.getProperty("host.whatismyip.akamai.com", "http://whatismyip.akamai.com");
            }
            URL url = new URL(site);
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            InputStream is = null;
            StringBuilder src = new StringBuilder();
            try {
                is = conn.getInputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    // Bytes are decoded with the platform default charset, one buffer read at a
                    // time.
                    src.append(new String(buffer, 0, bytesRead));
                }
            } finally {
                if (is != null) {
                    is.close();
                }
                conn.disconnect();
            }
            // With no listener, the response is still downloaded but then ignored.
            if (listener == null) {
                return;
            }
            String ip = "";
            // matches() needs the entire body to be an address, so a body with a trailing newline
            // or any other text counts as failure.
            if (src.length() == 0 || !Patterns.IP_ADDRESS.matcher(src).matches()) {
                listener.onFailure();
            } else {
                ip = src.toString();
                listener.onIpReceived(ip);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}
