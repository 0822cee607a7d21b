package com.bravidor.speedtestmaster.core;

import java.util.ArrayDeque;

/**
 * Moving average over the last values given (view/CurvedView smooths its speed curve with it):
 * each value comes back as the mean of itself and the values before it, at most windowSize.
 */
public class ValueSmoother {
    private final ArrayDeque<Float> window = new ArrayDeque<>();
    private int windowSize = 5;
    private float sum;

    public float smooth(float value) {
        window.addLast(value);
        sum += value;
        while (window.size() > windowSize) {
            sum -= window.removeFirst();
        }
        return sum / window.size();
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = Math.max(1, windowSize);
    }

    public void reset() {
        window.clear();
        sum = 0;
    }
}
