/*
 * Sends a JSON body over HttpURLConnection and returns the response text. postJson opens a
 * connection through openConnectionWithRetry and writes the body. It reads the stream only when
 * the status is 200. Any other status or any exception gives null, and the connection is
 * disconnected in every case. Connections are wrapped by Firebase Performance instrumentation and
 * use 10 s connect and read timeouts.
 */
package com.bravidor.speedtestmaster.rank;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BaseRequest {
    public String postJson(String url, JSONObject params) {
        String responseParams = null;
        HttpURLConnection conn = null;
        try {
            conn = openConnectionWithRetry(url);
            // getBytes with no argument encodes with the platform default charset.
            writeBody(params.toString().getBytes(), conn);

            int resCode = conn.getResponseCode();
            // Only 200 counts as success; a 201 or 204 still returns null.
            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                responseParams = readStream(is);
                System.out.println("responseParams=" + responseParams);
            } else {
                System.out.println("conn.getResponseCode() =" + conn.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // conn stays null when opening threw, hence the check before disconnecting.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseParams;
    }

    public static HttpURLConnection openConnection2(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Connects here, so callers receive a connection that is already open.
        conn.connect();
        return conn;
    }

    /**
     * Reads until end of stream, so an empty stream gives "". The bytes are read in 4096-byte chunks
     * and decoded together with the platform default charset.
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int len = -1;
        byte[] buf = new byte[4096];
        while ((len = is.read(buf)) != -1) {
            buffer.write(buf, 0, len);
        }
        return buffer.toString();
    }

    /**
     * An IOException from any attempt propagates straight to the caller.
     */
    public static HttpURLConnection openConnectionWithRetry(String url) throws IOException {
        HttpURLConnection conn = openConnection2(url);
        int retry = 3;
        while (conn == null && retry > 0) {
            retry--;
            conn = openConnection2(url);
            if (conn != null) {
                break;
            }
        }
        return conn;
    }

    public static void writeBody(byte[] data, HttpURLConnection conn)
            throws IOException {
        // Closing the stream ends the request body; postJson then reads the status with
        // getResponseCode.
        OutputStream os = conn.getOutputStream();
        os.write(data);
        os.flush();
        os.close();
    }

}
