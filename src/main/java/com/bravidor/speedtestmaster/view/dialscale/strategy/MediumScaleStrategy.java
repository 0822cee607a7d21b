/*
 * Gives dial values for three selectable scales, 100, 500 and 1000. It looks up the list for
 * whatever scale ScaleManager currently holds and falls back to the 500 list when that scale is
 * not positive.
 */
package com.bravidor.speedtestmaster.view.dialscale.strategy;

import com.bravidor.speedtestmaster.view.dialscale.config.ScaleValues;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MediumScaleStrategy implements ScaleStrategy {
    /**
     * Keys must match getScaleOptions, or choosing an offered scale finds no list.
     */
    private HashMap<Integer, List<Integer>> valuesByScale = new HashMap<Integer, List<Integer>>() {
        {
            put(100, ScaleValues.SCALES_MEDIUM_100);
            put(500, ScaleValues.SCALES_MEDIUM_500);
            put(1000, ScaleValues.SCALES_MEDIUM_1000);
        }
    };


    @Override
    public List<Integer> getScaleValues() {
        int scale = ScaleManager.getInstance().getSelectedScale();
        // The selected scale is shared by all strategies, so a positive value with no key here,
        // such as 10, makes the lookup return null.
        if (scale > 0)
            return valuesByScale.get(scale);
        return valuesByScale.get(getDefaultScale());
    }

    @Override
    public List<Integer> getScaleOptions() {
        return Arrays.asList(100, 500, 1000);
    }

    @Override
    public Float[] getTickValues() {
        return new Float[]{1.8f, 1.8f, 1.5f, 0.8f, 0.3f, 1.8f, 2.3f, 2.6f, 2.5f};
    }

    @Override
    public int getDefaultScale() {
        return 500;
    }
}
