package com.bravidor.speedtestmaster.view.dialscale.config;

import java.util.Arrays;
import java.util.List;

/**
 * The numbers printed at the nine dial marks, from the lower left to the lower right, for each
 * selectable scale. The last number is the scale itself, the top of the dial.
 */
public class ScaleValues {
    // Mbps (MediumScaleStrategy)
    public static final List<Integer> SCALES_MEDIUM_100 = Arrays.asList(0, 5, 10, 20, 30, 40, 50, 75, 100);
    public static final List<Integer> SCALES_MEDIUM_500 = Arrays.asList(0, 5, 10, 20, 50, 100, 200, 300, 500);
    public static final List<Integer> SCALES_MEDIUM_1000 = Arrays.asList(0, 5, 10, 50, 100, 250, 500, 750, 1000);

    // MB/s (NarrowScaleStrategy)
    public static final List<Integer> SCALES_NARROW_10 = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 8, 10);
    public static final List<Integer> SCALES_NARROW_50 = Arrays.asList(0, 1, 2, 5, 10, 15, 20, 30, 50);
    public static final List<Integer> SCALES_NARROW_100 = Arrays.asList(0, 1, 5, 10, 20, 30, 50, 75, 100);

    // Kbps (WideScaleStrategy)
    public static final List<Integer> SCALES_WIDE_5000 = Arrays.asList(0, 100, 200, 500, 1000, 2000, 3000, 4000, 5000);
    public static final List<Integer> SCALES_WIDE_10000 = Arrays.asList(0, 200, 500, 1000, 2000, 4000, 6000, 8000, 10000);
    public static final List<Integer> SCALES_WIDE_25000 = Arrays.asList(0, 200, 500, 1000, 2000, 4000, 6000, 12000, 25000);
}
