package com.bravidor.speedtestmaster.view.dialscale.config;

import java.util.Arrays;
import java.util.List;

/**
 * Dial marks that do not follow the selected scale: FixedScaleStrategy, used by the ping dial.
 */
public class DialScaleManager {
    public static final List<Integer> FIXED_SCALES = Arrays.asList(0, 2, 5, 10, 20, 30, 50, 100, 200);
}
