// Stand-in for MPAndroidChart's LineDataProvider: what a line renderer reads from its chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();

    float getXChartMin();

    float getXChartMax();

    float getYChartMin();

    float getYChartMax();
}
