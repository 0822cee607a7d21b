/*
 * Lists the selectable test modes, each with an icon, a label string resource and an event name
 * passed to the constructor. The first constant's icon is chosen at call time from the current
 * connection, so each call can give a different answer.
 */
package com.bravidor.speedtestmaster.base.testmode;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public enum TestModeRouter {

    BANDWIDTH(R.drawable.mode_wifi, R.string.common_speedtest, "bandwidth"),
    NETFLIX(R.drawable.mode_netflix, R.string.common_stream_test, "netflix");

    @DrawableRes
    private int iconResId;
    @StringRes
    private int textResId;

    private String logEvent;

    TestModeRouter(int iconResId, int textResId, String logEvent) {
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.logEvent = logEvent;
    }

    public int getIconResId() {
        // Ordinal 0 is BANDWIDTH. Its stored icon is ignored, and the Wi-Fi icon or the
        // mobile-network icon is returned depending on whether Wi-Fi is connected at this moment.
        if (this.ordinal() == 0) {
            if (SpeedTestUtils.isWifiConnected(SpeedTestApplication.getInstance())) {
                return R.drawable.mode_wifi;
            } else {
                return R.drawable.mode_4g_5g;
            }
        }
        return iconResId;
    }

    public String getLogEvent() {
        return logEvent;
    }

    public int getTextResId() {
        return textResId;
    }

}
