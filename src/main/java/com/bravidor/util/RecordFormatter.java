package com.bravidor.util;

import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;

import java.util.Map;

/**
 * Shows a record's speeds, given in bytes per second, through the speed formatter of the unit the
 * app is set to, and rates a download speed in levels 1 to 6.
 */
public class RecordFormatter {
    /**
     * Upper bounds, in bytes per second and exclusive, of levels 1 to 5: 512 kbit/s, 2, 4, 10 and
     * 20 Mbit/s. Anything faster is level 6.
     */
    private static final int[] LEVEL_BOUNDS = {64 * 1024, 256 * 1024, 512 * 1024, 1280 * 1024, 2560 * 1024};

    private final SpeedFormatter formatter;

    public RecordFormatter(SpeedFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * The number under "data" and the unit under "unit"; a negative speed (not measured) shows as 0.
     */
    public Map<String, String> getSpeedMap(int bytesPerSecond) {
        return formatter.formatTrafficForMap(Math.max(0, bytesPerSecond));
    }

    public String formatSpeed(int bytesPerSecond) {
        Map<String, String> map = getSpeedMap(bytesPerSecond);
        return map.get("data") + map.get("unit");
    }

    /**
     * A speed that was never measured (null) shows as 0.
     */
    public String formatSpeed(Float bytesPerSecond) {
        return formatSpeed(bytesPerSecond == null ? 0 : bytesPerSecond.intValue());
    }

    public int getSpeedLevel(int bytesPerSecond) {
        int level = 1;
        while (level <= LEVEL_BOUNDS.length && bytesPerSecond >= LEVEL_BOUNDS[level - 1]) {
            level++;
        }
        return level;
    }

    public int getLevel(int bytesPerSecond) {
        return getSpeedLevel(bytesPerSecond);
    }
}
