/*
 * When run, it probes each candidate server in turn with one request, on the calling thread. It
 * then passes the base URL of the fastest to CommonPreferenceDao.setServerUrl. LatencyTester and
 * SpeedTester read the server URL from CommonPreferenceDao in their constructors, so a tester
 * built before this run ends keeps the earlier server.
 */
package com.bravidor.server;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.core.CommonPreferenceDao;
import com.bravidor.speedtest.gui.activity.App;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the test server that answers first: the app's built-in server and those the online
 * "speedtest" parameter adds. The pick is kept for the testers; when none answers, the built-in
 * server stays.
 */
public class ServerLookupTask implements Runnable {
    static final String PROBE_PATH = "/generate_204";
    private final Context context;
    private final int networkType;

    public ServerLookupTask(Context context, int networkType) {
        // The application context is kept because the task may run later on another thread, after
        // the caller's screen is gone.
        this.context = context.getApplicationContext();
        this.networkType = networkType;
    }

    @Override
    public void run() {
        CommonPreferenceDao dao = new CommonPreferenceDao(context);
        List<String> servers = new ArrayList<>();
        // The built-in server goes first, so it is the pick that remains when no candidate
        // answers.
        servers.add(CommonPreferenceDao.DEFAULT_SERVER);
        String extra = App.getInstance().getSpeedTestParam();
        if (!TextUtils.isEmpty(extra)) {
            // Entries are trimmed and blank ones are dropped. For example, a parameter of "a, ,b "
            // adds "a" and "b" after the built-in server.
            for (String server : extra.split(",")) {
                if (!server.trim().isEmpty()) {
                    servers.add(server.trim());
                }
            }
        }
        String best = servers.get(0);
        // Starting at Long.MAX_VALUE lets the first server that answers win. When none answers,
        // the log shows this value next to the built-in server.
        long bestTime = Long.MAX_VALUE;
        for (String server : servers) {
            long begin = SystemClock.elapsedRealtime();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(server + PROBE_PATH).openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                // Any HTTP status counts as an answer. Only an exception, such as a 3000 ms
                // connect or read timeout, skips the server.
                connection.getResponseCode();
            } catch (Exception e) {
                // The finally block still runs after continue, so the skipped server's connection
                // is disconnected.
                continue;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The time covers opening the connection as well as the reply. A server answering in
            // 120 ms beats one answering in 300 ms.
            long time = SystemClock.elapsedRealtime() - begin;
            if (time < bestTime) {
                bestTime = time;
                best = server;
            }
        }
        LogUtil.d("ServerLookupTask", "network " + networkType + ": server " + best + " (" + bestTime + " ms)");
        dao.setServerUrl(best);
    }
}
