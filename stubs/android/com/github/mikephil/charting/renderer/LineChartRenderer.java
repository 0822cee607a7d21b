// Stand-in for MPAndroidChart's LineChartRenderer: draws each line data set, scaled into the content rectangle, as a line or cubic curve with an optional fill.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer {
    protected LineDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The line of the last cubic data set drawn, in pixels. */
    protected Path cubicPath = new Path();
    /** The closed fill area under the last cubic data set drawn, in pixels. */
    protected Path cubicFillPath = new Path();
    private final Path linearPath = new Path();
    private final Path linearFillPath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Only lines and fills are drawn here; MPAndroidChart's renderer also draws circles, value
     * labels and highlights.
     */
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, LineDataSet set) {
        RectF content = mViewPortHandler.getContentRect();
        float xMin = mChart.getXChartMin();
        float xRange = mChart.getXChartMax() - xMin;
        float yMin = mChart.getYChartMin();
        float yRange = mChart.getYChartMax() - yMin;
        float xScale = xRange > 0 ? content.width() / xRange : 0f;
        float yScale = yRange > 0 ? content.height() / yRange : 0f;
        float phaseY = mAnimator.getPhaseY();

        int count = set.getEntryCount();
        float[] px = new float[count];
        float[] py = new float[count];
        for (int i = 0; i < count; i++) {
            px[i] = content.left + (set.getEntryForIndex(i).getX() - xMin) * xScale;
            py[i] = content.bottom - (set.getEntryForIndex(i).getY() * phaseY - yMin) * yScale;
        }

        boolean cubic = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        Path line = cubic ? cubicPath : linearPath;
        line.reset();
        line.moveTo(px[0], py[0]);
        float intensity = set.getCubicIntensity();
        for (int j = 1; j < count; j++) {
            if (!cubic) {
                line.lineTo(px[j], py[j]);
                continue;
            }
            int prevPrev = Math.max(j - 2, 0);
            int prev = j - 1;
            int next = Math.min(j + 1, count - 1);
            float prevDx = (px[j] - px[prevPrev]) * intensity;
            float prevDy = (py[j] - py[prevPrev]) * intensity;
            float curDx = (px[next] - px[prev]) * intensity;
            float curDy = (py[next] - py[prev]) * intensity;
            line.cubicTo(px[prev] + prevDx, py[prev] + prevDy, px[j] - curDx, py[j] - curDy, px[j], py[j]);
        }

        if (set.isDrawFilledEnabled()) {
            // Fill down to 0 when the set crosses it, else to the chart's bottom (top for all-negative sets).
            float fillValue = set.getYMax() > 0 && set.getYMin() < 0 ? 0f
                    : set.getYMin() >= 0 ? yMin : mChart.getYChartMax();
            float fillY = content.bottom - (fillValue - yMin) * yScale;
            Path fill = cubic ? cubicFillPath : linearFillPath;
            fill.reset();
            fill.addPath(line);
            fill.lineTo(px[count - 1], fillY);
            fill.lineTo(px[0], fillY);
            fill.close();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor((set.getFillAlpha() << 24) | (set.getFillColor() & 0xffffff));
            c.drawPath(fill, mRenderPaint);
        }

        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(set.getLineWidth() * Resources.getSystem().getDisplayMetrics().density);
        mRenderPaint.setColor(set.getColor());
        c.drawPath(line, mRenderPaint);
    }
}
