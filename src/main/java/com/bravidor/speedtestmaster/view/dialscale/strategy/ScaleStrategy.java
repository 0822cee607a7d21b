/*
 * Contract for one dial scale set: values, options, tick values and default scale.
 */
package com.bravidor.speedtestmaster.view.dialscale.strategy;

import java.util.List;

public interface ScaleStrategy {
    List<Integer> getScaleValues();
    List<Integer> getScaleOptions();
    Float[] getTickValues();
    int getDefaultScale();
}
