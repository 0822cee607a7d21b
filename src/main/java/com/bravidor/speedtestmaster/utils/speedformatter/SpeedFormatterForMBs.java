/*
 * Converts a byte-per-second count into an MB/s figure for display, returned as a map under "data"
 * and "unit", and turns an MB/s figure back into bytes.
 */
package com.bravidor.speedtestmaster.utils.speedformatter;

import java.util.HashMap;
import java.util.Map;

public class SpeedFormatterForMBs extends SpeedFormatterBase implements SpeedFormatter {
    @Override
    public Map<String, String> formatTrafficForMap(long speedBytes) {
        Map<String, String> result = new HashMap<>();

        // Zero and negative counts are shown as "0" and are not divided.
        if (speedBytes <= 0) {
            result.put("data", "0");
            result.put("unit", "MB/s");
        } else {
            // Divides by 1024 × 1024 = 1048576, so 3145728 bytes gives 3.0.
            double speed = (double) speedBytes / (1024f * 1024);
            result.put("data", formatDecimalValue(speed));
            result.put("unit", "MB/s");
        }


        return result;
    }

    @Override
    public long formatBytes(float speed) {
        // This is the inverse of the division above; the cast to long drops any fractional byte.
        return (long )(speed * 1024 * 1024);
    }
}
