/*
 * Plots a line of smoothed samples on a three-line grid and animates it point by point. addValue
 * smooths each sample, rebuilds the point list against the running average of the stored values,
 * and appends four points leading toward the newest one. onDraw records the view size that
 * addValue relies on, draws the grid and reveals the points step by step. reset clears the values,
 * points, animation and smoother together.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.core.ValueSmoother;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.ArrayList;
import java.util.List;

public class CurvedView extends View {

    private Path path = new Path();
    private Paint linePaint = new Paint();
    private Paint gridPaint = new Paint();
    private Paint pointPaint = new Paint();
    private int viewWidth = 0;
    private int viewHeight = 0;
    private List<PointF> points = new ArrayList<>();

    private int drawIndex = 0;
    private int animPhase = 0;

    private float density;
    private List<Float> values = new ArrayList<>();

    private float avgValue = 0;

    /**
     * This is the number of horizontal slots across the width; setPointCount also uses it as the
     * smoother's window size.
     */
    private int pointCount = 50;

    private final ValueSmoother smoother = new ValueSmoother();

    public CurvedView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(SpeedTestUtils.getColor(R.color.yellow));

        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density / 2);
        gridPaint.setColor(getResources().getColor(R.color.gray2));

        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointPaint.setStrokeWidth(5 * density);
        pointPaint.setColor(SpeedTestUtils.getColor(R.color.yellow));
    }

    public void addValue(float value) {
        // Apply smoothing
        float smoothedValue = smoother.smooth(value);
        
        // viewWidth is updated only in onDraw, so before the first draw the spacing is 0. With a
        // width of 490 and 50 points, the spacing is 10.
        double x = viewWidth * 1.0 / (pointCount - 1);
        float pointX = (float) x;
        // The first value only seeds the average, so no point is plotted until a second value
        // arrives.
        if (values.size() == 0) {
            values.add(smoothedValue);
            avgValue = smoothedValue;
        } else {
            // The loop skips the most recent stored value; the four points added below span from
            // that value's slot to the new value's slot.
            for (int i = 0; i < values.size() - 1; i++) {
                float prevSpeed = values.get(i);
                if (i == 0) {
                    points.clear();
                }
                // A value above average moves up from the middle line. Height 200, average 10,
                // value 15: 100 − 0.5 × 80 = 60. A zero average keeps the point on the middle line.
                float y = avgValue == 0 ? viewHeight / 2
                        : viewHeight / 2 + (avgValue - prevSpeed) / avgValue * viewHeight * 0.4f;
                // Clamping keeps points above 85% of the height. A y under 2.5 dp is pushed to 5
                // dp so the stroke is not cut at the top.
                if (y > viewHeight * 0.85f)
                    y = viewHeight * 0.85f;
                if (y < 2.5f * density)
                    y = 5 * density;
                if (i == 0) {
                    // The first point is inset by 5 dp so its dot is not cut off at the left edge.
                    points.add(new PointF(5 * density, y));
                } else {
                    points.add(new PointF(pointX * i, y));
                }
            }
            values.add(smoothedValue);
            
            // Calculate average using smoothed values
            float sum = 0;
            for (Float af :
                    values) {
                sum = af + sum;
            }
            // This average includes the new value, while the points above used the average from
            // before it.
            avgValue = sum / values.size();
            
            // Interpolate between last two points using smoothed speed
            float qx = pointX / 4;
            // The offset grows by 0.1 per step up to the 0.4 used for the other points. Height
            // 200, average 10 and value 15 give y values of 90, 80, 70 and 60.
            for (int i = 1; i <= 4; i++) {
                float y = avgValue == 0 ? viewHeight / 2
                        : viewHeight / 2 + (avgValue - smoothedValue) / avgValue * viewHeight * 0.1f * i;
                if (y > viewHeight * 0.85f)
                    y = viewHeight * 0.85f;
                if (y < 2.5f * density)
                    y = 5 * density;
                points.add(new PointF((values.size() - 2) * pointX + i * qx, y));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0) {
            return;
        }
        viewWidth = getWidth() - (int) density;
        viewHeight = getHeight();
        // 绘制网格
        canvas.drawLine(density, 10* density, viewWidth, 10 * density, gridPaint);
        canvas.drawLine(density, viewHeight / 2, viewWidth, viewHeight / 2, gridPaint);
        canvas.drawLine(density, viewHeight - 10 * density, viewWidth, viewHeight - 10 * density, gridPaint);

        if (points.size() == 0) {
            return;
        }

        canvas.drawPath(buildPath(drawIndex), linePaint);
        canvas.drawPoint(points.get(0).x, points.get(0).y, pointPaint);
        // buildPath cycles animPhase through 0 to 3, so drawIndex gains one point every fourth
        // frame. postInvalidate keeps frames coming until every point is shown.
        if (drawIndex < points.size()) {
            if (animPhase == 0) {
                drawIndex++;
            }
            postInvalidate();
        } else if (drawIndex == pointCount + 2) {
            canvas.drawPoint(points.get(points.size() - 1).x, points.get(points.size() - 1).y, pointPaint);
        }
    }

    public void setColor(int color) {
        linePaint.setColor(color);
        pointPaint.setColor(color);
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
        smoother.setWindowSize(pointCount);
    }

    public CurvedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void reset() {
        values.clear();
        drawIndex = 0;
        avgValue = 0;
        points.clear();
        path.reset();
        smoother.reset();
        invalidate();
    }

    /**
     * The path includes points up to and including index size. Each segment uses the previous
     * point as its control point, which keeps the segment on the straight line between the two
     * points.
     */
    private Path buildPath(int size) {
        path.reset();
        animPhase = (++animPhase) % 4;
        PointF lastPoint = null;
        for (int i = 0; i < points.size() && i <= size; i++) {
            PointF p1 = points.get(i);
            if (i == 0) {
                path.moveTo(p1.x, p1.y);
            } else {
                path.quadTo(lastPoint.x, lastPoint.y, p1.x, p1.y);
            }
            lastPoint = p1;
        }
        return path;
    }

    public CurvedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
