/*
 * Maps a speed value to a dial needle angle in degrees.
 */
package com.bravidor.speedtestmaster.utils.angle;

public interface Angle {
    float toAngle(float speed);
}
