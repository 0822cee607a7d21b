/*
 * Contract for a dial scale: tick labels, their offsets, one extra offset and the top value.
 */
package com.bravidor.speedtestmaster.view.dialscale;

public interface BaseScale {

    String[] getScaleArray();

    Float[] getOffsetArray();

    float getSpecialOffset();

    int maxValue();
}
