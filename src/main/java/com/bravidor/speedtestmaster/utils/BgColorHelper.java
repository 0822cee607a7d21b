/*
 * Holds a 47-entry palette of hex colour strings and maps a measured speed in Mbps to an index
 * into it, with index 0 for the highest speeds and the last index for zero. A shared instance also
 * carries a current index that starts at 47 / 2 = 23. Test scores map to one of three colour
 * resources.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;

import com.bravidor.speedtestmaster.R;

public class BgColorHelper {

    private static BgColorHelper instance;

    private String colors[] = new String[]{
            "#27ec84", "#2cec83", "#32ec82",
            "#39ec80", "#40ec7f", "#49ec7d",
            "#51ec7b", "#5aec7a",
            "#6eec75", "#79ec73", "#84ec71",
            "#8fec6e", "#99ec6d", "#a4ec6b",
            "#aeec69", "#b8ec67", "#c2ec64", "#cbec63",
            "#d4ec61", "#dcec5f", "#e3ec5e",
            "#e9eb5d", "#efe95d", "#f1e85c",
            "#f5e45c", "#f5e05c", "#f5dc5c",
            "#f5d85c", "#f5d35c", "#f5cf5c",
            "#f5c95c", "#f5c45d", "#f5ba5e",
            "#f5bd5d",
            "#f5b85d", "#f5b25f",
            "#f5ac5f",
            "#f5a660", "#f5a061",
            "#f59b62", "#f59662",
            "#f59163", "#f58765",
            "#f58465", "#f58065", "#f57c66",
            "#f57a66"};

    public int getCurrentIndex() {
        return currentIndex;
    }

    Integer currentIndex = colors.length / 2;

    public static BgColorHelper getInstance() {
        if (instance == null) {
            instance = new BgColorHelper();
        }
        return instance;
    }

    public void setCurrentIndex(int anchor) {
        synchronized (currentIndex) {
            currentIndex = anchor;
        }
    }

    public int getColorIndexWide(float mbps) {
        // Covers 0 to 1000 Mbps: 500 gives (1 - 0.5) * 47 = 23.5, truncated to 23, and 0.1 gives
        // 46.995, so 46. Positive speeds below 1000 stay within 0..46, and zero takes the explicit
        // last index 46.
        return mbps >= 1000 ? 0 : mbps == 0 ? colors.length - 1 : (int) ((1f - mbps / 1000f) *
                colors
                        .length);
    }

    /**
     * This uses a 200 divisor and returns 0 from 200 up. 100 Mbps gives
     * 0.5 * 47 = 23.5, so 23. 199 gives 0.
     */
    public int getColorIndexNarrow(float mbps) {
        return mbps >= 200 ? 0 : mbps == 0 ? colors.length - 1 : (int) ((1f - mbps / 200f) *
                colors
                        .length);
    }

    public String[] getColors() {
        // Returns the backing array itself, so a caller that changes it changes the palette for
        // every user of the helper.
        return colors;
    }

    public int getScoreColor(Context context, int score) {
        int color;
        // Scores of 80 and up are excellent, 50 to 79 normal, and below 50 bad.
        if (score >= 80) {
            color = context.getResources().getColor(R.color.excellent_color);

        } else if (score >= 50) {
            color = context.getResources().getColor(R.color.normal_color);

        } else {
            color = context.getResources().getColor(R.color.bad_color);
        }
        return color;
    }
}
