/*
 * Downloads the remote resource configuration and hands it to the app. run builds a GET URL from
 * channel, country, ISP, network type and location, reads the whole response, saves it to a
 * private file, records the load time in shared preferences and passes non-empty text to
 * App.updateRemoteConfig. App.configLoadState ends at 3 on success or 4 on any exception, and that
 * value then goes to the optional listener. A Timer watchdog disconnects the connection after 10
 * s; the finally block cancels the watchdog and disconnects.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.application.AppConfig;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateRemoteConfigTask implements Runnable {
    private OnConfigUpdateCompleteListener listener;


    /**
     * Returns this so a task can be created and configured in one expression before it is run.
     */
    public UpdateRemoteConfigTask setListener(OnConfigUpdateCompleteListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        // app_type is the literal 1; every other parameter except latitude and longitude is
        // URL-encoded.
        String urlTemplate = API.getBaseUrl() + "st/v2/resources/list/?app_type=%s&channel=%s&country=%s&isp=%s&network=%s&latitude=%s&longitude=%s";

        HttpURLConnection conn = null;
        Timer timeoutTimer = null;
        try {
            // An empty App.country falls back to the country that SpeedTestUtils derives.
            String url = String.format(Locale.US, urlTemplate, "1", encodeParam(AppConfig.getChannel()), encodeParam(TextUtils.isEmpty(App.country) ? SpeedTestUtils.getCountry(App.getInstance()) : App.country), encodeParam(SpeedTestUtils.getIsp()), encodeParam(SpeedTestUtils.getNetworkType(new NetworkOperate(App.getInstance()))), "" + SpeedTestUtils.getLatitude(), "" + SpeedTestUtils.getLongitude());
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            // These timeouts limit the connect and each read separately, while the watchdog below
            // limits the request as a whole.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");

            // Reports a failure if the request has not finished in time
            timeoutTimer = new Timer();
            // This watchdog fires after 10 s and aborts the connection, so the request fails and
            // state 4 is reported once below.
            final HttpURLConnection timedConn = conn;
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timedConn.disconnect();
                }
            }, 10000);

            InputStream inputStream = conn.getInputStream();
            String result = new String(readAllBytes(inputStream), "UTF-8");
            // The file and the timestamp are written before the emptiness check, and saveToFile
            // skips empty text, so an empty body updates only the timestamp.
            saveToFile(App.getInstance(), result, "remote_resource_config.json");
            SharedPreferenceUtil.putLong(App.getInstance(), "last_load_res_time", System.currentTimeMillis());

            if (!TextUtils.isEmpty(result)) {
                App.getInstance().updateRemoteConfig(result);
                App.remoteConfigLoaded = true;
            }

            // State 3 is set even for an empty body, in which case remoteConfigLoaded is left
            // unchanged.
            App.configLoadState = 3;

        } catch (Exception e) {
            e.printStackTrace();
            App.configLoadState = 4;
        } finally {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The listener runs on the thread that ran this task, after cleanup, with the state this
        // run set.
        if (listener != null) {
            listener.onConfigUpdated(App.configLoadState);
        }
    }

    private void saveToFile(Context context, String content, String fileName) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // MODE_PRIVATE replaces any earlier file of that name.
            OutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                fos.write(content.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads until end of stream, growing the buffer whenever it is full: from empty to 1024 bytes,
     * then by totalLen + 1024, so 1024 becomes 3072 and then 7168. A partial read asks only for
     * the space left, and at the end the buffer is trimmed to the bytes actually read.
     */
    private byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024;
        byte[] buf = new byte[0];
        int readLen;
        int totalLen = 0;

        while (totalLen < Integer.MAX_VALUE) {
            int incLen = (totalLen >= buf.length) ?
                    Math.min(Integer.MAX_VALUE - totalLen, totalLen + bufLen) :
                    buf.length - totalLen;

            if (buf.length < totalLen + incLen) {
                buf = Arrays.copyOf(buf, totalLen + incLen);
            }

            readLen = inputStream.read(buf, totalLen, incLen);

            if (readLen < 0) {
                if (buf.length != totalLen) {
                    buf = Arrays.copyOf(buf, totalLen);
                }
                break;
            } else {
                totalLen += readLen;
            }
        }
        return buf;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding.
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Receives App.configLoadState after each run, either 3 or 4.
     */
    public interface OnConfigUpdateCompleteListener {
        void onConfigUpdated(int result);
    }
}
