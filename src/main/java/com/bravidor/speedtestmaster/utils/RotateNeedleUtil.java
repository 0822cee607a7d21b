/*
 * Holds a single private static start angle of -135 degrees, no methods.
 */
package com.bravidor.speedtestmaster.utils;

public class RotateNeedleUtil {

    private static float startAngle = -135.0f;
}
