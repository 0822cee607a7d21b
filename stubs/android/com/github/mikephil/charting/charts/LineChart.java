// Stand-in for MPAndroidChart's LineChart: a View that draws its LineData through its renderer; axes, legend, description and touch settings are kept as plain state.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View implements LineDataProvider {
    protected LineData mData;
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected LineChartRenderer mRenderer;

    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();

    protected boolean mTouchEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mAutoScaleMinMaxEnabled = false;

    private float xChartMin;
    private float xChartMax;
    private float yChartMin;
    private float yChartMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Drops the data; the chart then draws nothing. */
    public void clear() {
        mData = null;
        invalidate();
    }

    /** Takes the chart's value range from the data again. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        xChartMin = mData.getXMin();
        xChartMax = mData.getXMax();
        yChartMin = mData.getYMin();
        yChartMax = mData.getYMax();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    public float getXChartMin() {
        return xChartMin;
    }

    @Override
    public float getXChartMax() {
        return xChartMax;
    }

    @Override
    public float getYChartMin() {
        return yChartMin;
    }

    @Override
    public float getYChartMax() {
        return yChartMax;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        if (mAutoScaleMinMaxEnabled) {
            // The y range follows the data on every frame.
            yChartMin = mData.getYMin();
            yChartMax = mData.getYMax();
        }
        mRenderer.drawData(canvas);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /**
     * Only stored: this stub handles no touch input, while MPAndroidChart ignores gestures when
     * this is false.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * Ignored here, unlike MPAndroidChart, where this turns zoom gestures on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart it makes a pinch scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Ignored here; MPAndroidChart fills the area behind the grid when this is enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return mAutoScaleMinMaxEnabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }
}
