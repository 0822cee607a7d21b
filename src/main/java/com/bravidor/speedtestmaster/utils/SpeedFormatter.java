/*
 * Contract for turning a byte count into display text, or into separate data and unit strings.
 */
package com.bravidor.speedtestmaster.utils;

import java.util.Map;

/**
 * 格式化指定单位的接口
 *
 */
public interface SpeedFormatter {

    String formatSpeed(int trafficBytes);

    Map<String, String> formatSpeedParts(int trafficBytes);
}
