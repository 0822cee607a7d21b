/*
 * Fixed dial scale with nine labels from 0 to 25k, matched index by index with nine offsets.
 * maxValue 25000 equals the top label read as thousands, and each call builds new arrays.
 */
package com.bravidor.speedtestmaster.view.dialscale;

public class KbpsScale implements BaseScale {

    @Override
    public String[] getScaleArray() {
        return new String[]{"0", "200", "500", "1k", "2k", "4k", "6k", "12k", "25k"};
    }

    @Override
    public Float[] getOffsetArray() {
        return new Float[]{1.8F, 0.8F, 0.7F, 0.8F, 0.3F, 1.8F, 2.3F, 2.6F, 3.2F};
    }

    @Override
    public float getSpecialOffset() {
        return 3.4F;
    }

    @Override
    public int maxValue() {
        return 25000;
    }
}
