/*
 * Fixed dial scale with nine labels from 0 to 200, matched index by index with nine offsets.
 * maxValue 200 equals the last label, and the offsets are the same as MBsScale's.
 */
package com.bravidor.speedtestmaster.view.dialscale;

public class MbpsScale implements BaseScale {

    @Override
    public String[] getScaleArray() {
        return new String[]{"0", "2", "5", "10", "20", "30", "50", "100", "200"};
    }

    @Override
    public Float[] getOffsetArray() {
        return new Float[]{1.8F, 1.8F, 1.5F, 0.8F, 0.3F, 1.8F, 2.3F, 2.6F, 2.5F};
    }

    @Override
    public float getSpecialOffset() {
        return 2.5F;
    }

    @Override
    public int maxValue() {
        return 200;
    }
}
