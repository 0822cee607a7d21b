/*
 * Supplies one fixed dial scale: its values are DialScaleManager.FIXED_SCALES, it offers no scale
 * options and its default scale is 200.
 */
package com.bravidor.speedtestmaster.view.dialscale.strategy;

import com.bravidor.speedtestmaster.view.dialscale.config.DialScaleManager;

import java.util.List;

/**
 * 固定的刻度. {@link DialScaleManager#FIXED_SCALES}
 */
class FixedScaleStrategy implements ScaleStrategy {
    @Override
    public List<Integer> getScaleValues() {
        // Ignores ScaleManager's selected scale, unlike the other strategies.
        return DialScaleManager.FIXED_SCALES;
    }

    @Override
    public Float[] getTickValues() {
        return new Float[]{1.8f, 1.8f, 1.5f, 0.8f, 0.3f, 1.8f, 2.3f, 2.6f, 2.5f};
    }

    @Override
    public List<Integer> getScaleOptions() {
        return null;
    }

    @Override
    public int getDefaultScale() {
        return 200;
    }
}
