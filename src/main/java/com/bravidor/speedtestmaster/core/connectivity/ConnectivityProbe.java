/*
 * Performs one HTTP request against a connectivity URL and turns it into a ConnectivityResult.
 * request() times only getResponseCode(). readBody() then drains the response, so a 200 whose body
 * matches the item's expected content can be promoted to 204. Both methods share the connection
 * and reader fields, so an instance serves one request at a time, and each field is cleared in a
 * finally block.
 */
package com.bravidor.speedtestmaster.core.connectivity;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.model.ConnectivityItem;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectivityProbe {
    private static final String TAG = "ConnectivityProbe";

    private HttpURLConnection connection;
    private BufferedReader bufferedReader;

    /**
     * Returns the body with a newline after every line. It returns null if the stream cannot be
     * read, for example when an error status makes getInputStream() throw.
     */
    private String readBody() {
        StringBuilder body = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            body = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                body.append(line).append("\n");
            }
            return body.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                IoUtils.closeQuietly(bufferedReader);
                bufferedReader = null;
            }
        }

        return null;
    }

    public ConnectivityResult request(ConnectivityItem connectivityItem) {
        // These defaults are reported when the request throws before a status arrives; 599 is not
        // 204, so such a result always counts as failed.
        int responseCode = 599;

        long responseTime = -1;

        try {
            String responseBody;
            connection = (HttpURLConnection) new URL(connectivityItem.getUrl()).openConnection();
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            connection.setUseCaches(false);

            // The timed span covers connecting, sending the request and reading the status and
            // headers, but not the body.
            long startTime = SystemClock.elapsedRealtime();
            responseCode = connection.getResponseCode();
            long endTime = SystemClock.elapsedRealtime();
            responseTime = endTime - startTime;
            responseBody = readBody();
            // Strips every newline, so line breaks play no part in the match: a body of lines "a"
            // and "b" compares as "ab".
            if (!TextUtils.isEmpty(responseBody)) {
                responseBody = responseBody.replaceAll("\n", "");
            }
            LogUtil.d(TAG, "responseCode: " + responseCode + " responseBody: " + responseBody + " content " + connectivityItem.getContent());
            // Promotion needs a 200 status, an expected code of 200 and a case-insensitive body
            // match. A null body never matches.
            if (responseCode == HttpURLConnection.HTTP_OK && responseCode == connectivityItem.getCode() &&
                    connectivityItem.getContent().equalsIgnoreCase(responseBody)) {
                LogUtil.d(TAG, "200 response interpreted as 204 response.");
                responseCode = HttpURLConnection.HTTP_NO_CONTENT;
            }

        } catch (Throwable t) {
            LogUtil.d(TAG, "Probably not a portal: exception " + t);
        } finally {
            LogUtil.d(TAG, "===================>disconnect, thread id: " + Thread.currentThread().getId() + " isCancelled: " + Thread.currentThread().isInterrupted());
            if (connection != null) {
                connection.disconnect();
                connection = null;
                LogUtil.d(TAG, "disconnect");
            }
        }

        return new ConnectivityResult(responseCode, responseTime);
    }
}
