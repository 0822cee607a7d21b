package com.bravidor.wifianalysis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravidor.speedtestmaster.toolbox.wifianalysis.view.NetSpotView;

/**
 * The hot spots page of the old Wi-Fi analysis: the app's list of nearby networks, refreshed from
 * scans while it is the active page.
 */
public class HotPointView extends NetSpotView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean active;
    private final Runnable rescan = new Runnable() {
        @Override
        public void run() {
            ChannelChartView.scan(getContext(), channels -> {
                if (active) {
                    setChannelList(channels);
                }
            });
            handler.postDelayed(this, ChannelChartView.RESCAN_MS);
        }
    };

    public HotPointView(Context context) {
        super(context, null);
    }

    public void setActive(boolean active) {
        this.active = active;
        handler.removeCallbacks(rescan);
        if (active) {
            rescan.run();
        }
    }
}
