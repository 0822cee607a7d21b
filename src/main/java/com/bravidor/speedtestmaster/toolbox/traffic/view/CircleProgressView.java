/*
 * Draws a circular progress gauge: a filled wave clipped to an inner circle, with a water level
 * that follows a 0–100 progress value, surrounded by a stroked ring. The constructors read sizes
 * and colors from styleable attributes and build the two paints. onMeasure asks for a square just
 * large enough for the ring and its stroke, and onSizeChanged fixes the center and the water range
 * that drawWave maps progress onto. setProgress triggers a redraw, and each draw paints the wave
 * first and the ring on top.
 */
package com.bravidor.speedtestmaster.toolbox.traffic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.R;

public class CircleProgressView extends View {
    private float innerRadius;
    private Paint wavePaint;
    private Paint ringPaint;
    private int waveColor;
    private float strokeWidth;
    private int outCircleColor;
    private float waveHeight;
    private float waveWidth;
    private Path wavePath;
    private int progress;
    private Path clipPath;
    private float ringOffset;
    private RectF ringBounds;
    private float waterLine;
    private float centerX;
    private float centerY;
    private float waterRange;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * When attributes are absent, wave width and height default to 0, which turns the wave off in
     * onDraw; radius defaults to 120, stroke to 6 and ring offset to 8 pixels, and the ring color
     * to 0. The typed array is recycled before the paints are built, and initialize must run after
     * every field is read because the paints copy these values.
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        waveColor = typedArray.getColor(R.styleable.CircleProgressView_wave_color, context.getResources().getColor(R.color.light_blue));
        waveWidth = typedArray.getDimension(R.styleable.CircleProgressView_wave_width, 0f);
        waveHeight = typedArray.getDimension(R.styleable.CircleProgressView_wave_height, 0f);
        innerRadius = typedArray.getDimension(R.styleable.CircleProgressView_inner_circle_diameter, 120);
        strokeWidth = typedArray.getDimension(R.styleable.CircleProgressView_stroke_width, 6);
        outCircleColor = typedArray.getColor(R.styleable.CircleProgressView_out_circle_color, 0);
        ringOffset = typedArray.getDimension(R.styleable.CircleProgressView_ring_offset, 8);
        typedArray.recycle();
        initialize();
    }

    private void initialize() {
        initRingPaint();
        initWavePaint();
    }

    private void initWavePaint() {
        wavePaint = new Paint();
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(waveColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress of 0 or less, or a wave width of 0 or less, draws only the ring.
        if (progress > 0 && waveWidth > 0) {
            drawWave(canvas);
        }
        drawRing(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The desired side is twice the sum of radius, ring offset and stroke: with the defaults,
        // 2 × (120 + 8 + 6) = 268 pixels, which resolveSize then caps or replaces according to the
        // parent's measure spec.
        setMeasuredDimension(resolveSize((int) ((innerRadius + ringOffset + strokeWidth) * 2), widthMeasureSpec),
                resolveSize((int) ((innerRadius + ringOffset + strokeWidth) * 2), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2.0f;
        centerY = h / 2.0f;
        // The water line starts one wave height below the bottom of the inner circle, and the
        // range spans the diameter plus two wave heights. Progress 0 therefore keeps the whole
        // wave below the circle, and 100 lifts it fully above.
        waterLine = centerY + innerRadius + waveHeight;
        waterRange = (innerRadius + waveHeight) * 2;
    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        requestLayout();
    }

    public void setOutCircleColor(int outCircleColor) {
        this.outCircleColor = outCircleColor;
        initRingPaint();
    }

    /**
     * Progress is treated as a percentage, and postInvalidate lets this setter be called off the
     * UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        wavePaint.setColor(waveColor);
    }

    public void setWaveHight(float waveHeight) {
        this.waveHeight = waveHeight;
    }

    public void setWaveWidth(float waveWidth) {
        this.waveWidth = waveWidth;
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void drawWave(Canvas canvas) {
        // Both paths are created once, and the clip circle is rebuilt from the current center and
        // radius on each draw.
        if (clipPath == null) {
            wavePath = new Path();
            clipPath = new Path();
        }
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, innerRadius,
                Path.Direction.CCW);
        // save and restore bracket the clip, so the ring drawn afterward is not clipped to the
        // inner circle.
        canvas.save();
        canvas.clipPath(clipPath);
        wavePath.reset();
        // Starting half a wave to the left of the circle keeps the wave's ragged start outside the
        // clipped area.
        float startX = (centerX - innerRadius - waveWidth / 2.0f);
        // Center 134, radius 120 and wave height 10 give a water line of 264 and a range of 260.
        // Progress 50 gives 264 − 130 = 134, the center, and progress 100 gives 4, one wave height
        // above the circle's top.
        float startY = waterLine - (waterRange * (progress * 1.0f / 100));
        wavePath.moveTo(startX, startY);
        // Each pass adds one full wave of width waveWidth, a dip and then a rise. Each half
        // reaches half of waveHeight at its middle, because the offset is a quadratic control
        // point. The loop runs about two waves past the circle so that the circle is fully
        // covered.
        for (float i = -waveWidth; i < centerX + innerRadius + waveWidth; i += waveWidth) {
            wavePath.rQuadTo(waveWidth / 4, waveHeight, waveWidth / 2, 0);
            wavePath.rQuadTo(waveWidth / 4, -waveHeight, waveWidth / 2, 0);
        }
        // Closing down to the bottom corners turns the wave line into a filled region below it,
        // which the circular clip then trims to the inner circle.
        wavePath.lineTo(getWidth(), getHeight());
        wavePath.lineTo(0, getHeight());
        wavePath.close();

        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
    }

    /**
     * The ring paint uses round caps and joins with the stroke width from the attributes, and it
     * is rebuilt whole whenever the ring color changes.
     */
    private void initRingPaint() {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(outCircleColor);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void drawRing(Canvas canvas) {
        // The bounds object is created once and updated on each draw, so size or radius changes
        // move the ring.
        if (ringBounds == null) {
            ringBounds = new RectF();
        }
        // The ring sits ringOffset plus a quarter stroke outside the inner circle, which leaves a
        // gap between the wave and the ring. drawArc over 360 degrees without the center strokes
        // the full circle.
        ringBounds.left = centerX - innerRadius - strokeWidth / 4.0f - ringOffset;
        ringBounds.top = centerY - innerRadius - strokeWidth / 4.0f - ringOffset;
        ringBounds.right = centerX + innerRadius + strokeWidth / 4.0f + ringOffset;
        ringBounds.bottom = centerY + innerRadius + strokeWidth / 4.0f + ringOffset;
        canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
    }
}
