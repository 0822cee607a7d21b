/*
 * Maps a dBm reading onto a 0–270 degree dial. The range from -80 to 0 dBm is cut into eight 10
 * dBm segments, each worth an equal share of the arc. getInstance creates one shared instance on
 * first call and returns it afterwards.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.test;

import com.bravidor.speedtestmaster.utils.angle.Angle;

public class AngleForDBm implements Angle {

    private static AngleForDBm mInstance;

    public static AngleForDBm getInstance() {
        if (mInstance == null) {
            mInstance = new AngleForDBm();
        }
        return mInstance;
    }

    private final float piece;

    private AngleForDBm() {
        // 270 / 8 = 33.75 degrees per 10 dBm segment.
        piece = 270 / 8f;
    }

    @Override
    public float angle(float speed) {
        float angle = 0;
        int comparison = speed < -80 ? -1 : (speed == -80 ? 0 : 1);
        // angle per dBm inside one 10 dBm segment
        float step = piece / 10;

        // Each branch adds the whole segments below it plus a linear offset inside its own. For
        // example, -65 falls in (-70, -60] and gives 33.75 + 5 × 3.375 = 50.625 degrees. Readings
        // at or below -80 match no branch and stay at 0, 0 itself gives 270, and anything above 0
        // is pinned to 270.
        if (speed > -80 && speed <= -70) {
            angle = angle + (speed + 80) * step;
        } else if (speed > -70 && speed <= -60) {
            angle = piece + (speed + 70) * step;
        } else if (speed > -60 && speed <= -50) {
            angle = piece * 2 + (speed + 60) * step;
        } else if (speed > -50 && speed <= -40) {
            angle = piece * 3 + (speed + 50) * step;
        } else if (speed > -40 && speed <= -30) {
            angle = piece * 4 + (speed + 40) * step;
        } else if (speed > -30 && speed <= -20) {
            angle = piece * 5 + (speed + 30) * step;
        } else if (speed > -20 && speed <= -10) {
            angle = piece * 6 + (speed + 20) * step;
        } else if (speed > -10 && speed <= 0) {
            angle = piece * 7 + (speed + 10) * step;
        } else if (speed > 0) {
            angle = 270;
        }
        return angle;
    }
}
