/*
 * Fixed dial scale with nine labels from 0 to 25, matched index by index with nine offsets.
 * maxValue 25 equals the last label, and the offsets are the same as MbpsScale's.
 */
package com.bravidor.speedtestmaster.view.dialscale;

public class MBsScale implements BaseScale {

    @Override
    public String[] getScaleArray() {
        return new String[]{"0", "1", "2", "3", "4", "5", "8", "15", "25"};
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
        return 25;
    }
}
