/*
 * Converts a byte-per-second count into a kB/s figure for display, returned as a two-entry map
 * under "data" and "unit", and turns a kB/s figure back into bytes.
 */
package com.bravidor.speedtestmaster.utils.speedformatter;

import java.util.HashMap;
import java.util.Map;

public class SpeedFormatterForKbps extends SpeedFormatterBase implements SpeedFormatter {


    @Override
    public Map<String, String> formatTrafficForMap(long speedBytes) {
        Map<String, String> result = new HashMap<>();
        // Zero and negative input skip the division and show "0", so no negative speed is
        // displayed.
        if (speedBytes <= 0) {
            result.put("data", "0");
            result.put("unit", "kB/s");
        } else {
            // Divides by 1024, not 1000, so 2048 bytes gives 2.0 before formatting.
            double speed = (double) speedBytes / 1024;
            result.put("data", formatDecimalValue(speed));
            result.put("unit", "kB/s");
        }
        return result;
    }

    @Override
    public long formatBytes(float speed) {
        // This is the inverse of the division above, and the cast truncates: 1.5f gives 1536, and
        // 0.0009f gives 0.
        return (long )(speed * 1024);
    }
}
