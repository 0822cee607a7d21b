package com.bravidor.speedtestmaster.utils.speedformatter;

import java.util.Map;

/**
 * Formats a speed in bytes per second for one display unit: the number under "data", the unit
 * under "unit"; formatBytes turns a number of that unit back into bytes per second.
 */
public interface SpeedFormatter {

    Map<String, String> formatTrafficForMap(long speedBytes);

    long formatBytes(float speed);
}
