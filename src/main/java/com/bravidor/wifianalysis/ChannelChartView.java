/*
 * Drives the app's channel chart from repeated Wi-Fi scans while the page is active: setActive
 * starts a loop on the main thread that scans every RESCAN_MS, and each result replaces the
 * chart's channel list and starts or resumes drawing. The static scan does the Wi-Fi work on
 * TaskExecutor and posts a copy back to the main thread; HotPointView reuses it with the same
 * period.
 */
package com.bravidor.wifianalysis;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.vo.ChannelList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi channel chart of the old Wi-Fi analysis: the app's chart, fed from scans of the
 * nearby networks while it is the active page.
 */
public class ChannelChartView extends com.bravidor.speedtestmaster.toolbox.wifianalysis.view.ChannelChartView {
    static final long RESCAN_MS = 10000;
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.DKGRAY};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean active;
    /**
     * The first non-empty scan starts the drawing thread, later ones only resume it; since this
     * flag is never cleared, startThread is called at most once per view.
     */
    private boolean drawing;
    private final Runnable rescan = new Runnable() {
        @Override
        public void run() {
            scan(getContext(), channels -> {
                // A scan can finish after setActive(false), so its result is dropped then; an
                // empty scan keeps the last chart.
                if (active && !channels.isEmpty()) {
                    setChannelList(channels);
                    if (drawing) {
                        resumeDrawing();
                    } else {
                        drawing = true;
                        startThread();
                    }
                }
            });
            // Scheduled as soon as the scan is started, not when it ends, so the period runs from
            // start to start.
            handler.postDelayed(this, RESCAN_MS);
        }
    };

    public ChannelChartView(Context context) {
        super(context, null);
    }

    public void setActive(boolean active) {
        this.active = active;
        // Removing the pending run first keeps a single loop alive when setActive(true) is called
        // twice.
        handler.removeCallbacks(rescan);
        if (active) {
            // Runs now, so the first scan starts at once rather than after RESCAN_MS.
            rescan.run();
        } else {
            pauseDrawing();
        }
    }

    interface ScanCallback {
        void onScanned(List<com.bravidor.speedtestmaster.vo.ChannelResult> channels);
    }

    /**
     * Scans the nearby Wi-Fi networks off the main thread and hands their channels to the callback
     * on the main thread.
     */
    static void scan(Context context, ScanCallback callback) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            List<ScanResult> results = new ArrayList<>();
            try {
                wifi.startScan();
                results.addAll(wifi.getScanResults());
            } catch (RuntimeException e) {
                // no scan permission or no Wi-Fi: nothing nearby to show
            }
            ChannelList channels = ChannelList.instance();
            int color = 0;
            for (ScanResult result : results) {
                // Networks whose frequency maps to no channel (0 or less) are left out.
                if (SpeedTestUtils.getChannel(result.frequency) > 0) {
                    // Colours cycle through the six entries: the seventh network gets red again.
                    channels.put(result, COLORS[color++ % COLORS.length]);
                }
            }
            channels.updateLast(results);
            // The callback gets its own list, so later changes to channels on the worker thread do
            // not reach it.
            List<com.bravidor.speedtestmaster.vo.ChannelResult> copy = new ArrayList<>(channels);
            main.post(() -> callback.onScanned(copy));
        });
    }
}
