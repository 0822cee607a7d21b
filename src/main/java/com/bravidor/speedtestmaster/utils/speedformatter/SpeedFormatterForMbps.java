/*
 * Converts a byte-per-second count into a megabit-per-second figure for display, returned as a map
 * under "data" and "unit", and turns Mbps back into bytes.
 */
package com.bravidor.speedtestmaster.utils.speedformatter;

import java.util.HashMap;
import java.util.Map;

public class SpeedFormatterForMbps extends SpeedFormatterBase implements SpeedFormatter {

    @Override
    public Map<String, String> formatTrafficForMap(long speedBytes) {
        Map<String, String> result = new HashMap<>();
        if (speedBytes <= 0) {
            result.put("data", "0");
            result.put("unit", "Mbps");
        } else {
            // Multiplying by 8 turns bytes into bits, then the code divides by 1048576, so 131072
            // bytes gives 1.0 Mbps.
            double speed = (double) speedBytes * 8 / (1024 * 1024);
            result.put("data", formatDecimalValue(speed));
            result.put("unit", "Mbps");
        }
        return result;
    }

    @Override
    public long formatBytes(float speed) {
        // This is the inverse of the line above: 1.0f becomes 1048576 bits, and dividing by 8
        // gives 131072 bytes, with any fraction truncated.
        return (long )((speed * 1024 * 1024) / 8.0);
    }
}
