package com.bravidor.speedtestmaster.utils;

/**
 * Formats a speed in bytes per second in the kB/s family of units: the base formatter's B, kB,
 * MB, GB (utils/FormatterFactory's unit 1).
 */
public class SpeedFormatterForKbps extends SpeedFormatterBase implements SpeedFormatter {
}
