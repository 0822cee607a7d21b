/*
 * Gives dial values for three selectable scales, 5000, 10000 and 25000. It looks up the list for
 * whatever scale ScaleManager currently holds, falls back to the 25000 list when that scale is not
 * positive, and has its own tick values.
 */
package com.bravidor.speedtestmaster.view.dialscale.strategy;

import com.bravidor.speedtestmaster.view.dialscale.config.ScaleValues;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WideScaleStrategy implements ScaleStrategy {
    /**
     * Keys must match getScaleOptions, or choosing an offered scale finds no list.
     */
    private HashMap<Integer, List<Integer>> valuesByScale = new HashMap<Integer, List<Integer>>() {
        {
            put(5000, ScaleValues.SCALES_WIDE_5000);
            put(10000, ScaleValues.SCALES_WIDE_10000);
            put(25000, ScaleValues.SCALES_WIDE_25000);
        }
    };


    @Override
    public List<Integer> getScaleValues() {
        // The selected scale is shared by all strategies, so one chosen under another strategy,
        // such as 500, has no key here and the lookup returns null.
        int scale = ScaleManager.getInstance().getSelectedScale();
        if (scale > 0)
            return valuesByScale.get(scale);
        return valuesByScale.get(getDefaultScale());
    }

    @Override
    public List<Integer> getScaleOptions() {
        return Arrays.asList(5000, 10000, 25000);
    }

    @Override
    public Float[] getTickValues() {
        return new Float[]{1.8f, 0.8f, 0.7f, 0.8f, 0.3f, 1.8f, 2.3f, 2.6f, 3.2f};
    }

    @Override
    public int getDefaultScale() {
        return 25000;
    }
}
