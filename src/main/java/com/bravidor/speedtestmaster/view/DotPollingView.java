/*
 * A loading indicator that draws dotCount dots in a centered row. One active dot grows from
 * dotRadius by up to maxRadius − dotRadius, then shrinks back, and then the next dot becomes
 * active, wrapping from the last dot to the first. Each onDraw moves the shared offset by
 * animSpeed, draws, switches between the growing and shrinking states at the limits, and calls
 * postInvalidate, so the view keeps redrawing itself for as long as it is drawn. The constructor
 * reads the attributes before it sets up the paints, because the paints take their colors from
 * those attributes.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;

public class DotPollingView extends View {
    private final String TAG = DotPollingView.class.getSimpleName();

    private int inactiveColor;
    private int activeColor;
    private int dotRadius;
    private int maxRadius;
    private int dotSpacing;
    private int dotCount = 3;
    private float animSpeed;

    /**
     * This is the extra radius added to the active dot; it stays between 0 and maxRadius −
     * dotRadius.
     */
    private float offset;
    private Paint activePaint = new Paint();
    private Paint inactivePaint = new Paint();

    /**
     * This is the position of the dot that is currently growing or shrinking, in the range 0 to
     * dotCount − 1.
     */
    private int currentIndex = 0;

    /**
     * These two values only mark the growing and shrinking states, and are compared against state.
     */
    private int stateGrowing = 0x101;
    private int stateShrinking = 0x102;
    private int state = stateGrowing;


    public DotPollingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DotPollingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reading the attributes first matters, because initPaints uses the colors read here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotPollingView, defStyleAttr, 0);
        readAttributes(typedArray);
        typedArray.recycle();

        initPaints();
    }

    private void initPaints() {
        offset = 0;

        activePaint.setColor(activeColor);
        activePaint.setAntiAlias(true);
        activePaint.setStyle(Paint.Style.FILL);

        inactivePaint.setColor(inactiveColor);
        inactivePaint.setAntiAlias(true);
        inactivePaint.setStyle(Paint.Style.FILL);
    }

    private void readAttributes(TypedArray typedArray) {
        // The numbers passed to the getters are positions in R.styleable.DotPollingView, so they
        // must stay in step with that styleable's attribute order.
        inactiveColor = typedArray.getColor(0, ContextCompat.getColor(getContext(), R.color.inactiveColor));
        activeColor = typedArray.getColor(4, ContextCompat.getColor(getContext(), R.color.activeDotColor));

        dotRadius = typedArray.getDimensionPixelSize(3, DensityUtil.dip2px(getContext(), 3));
        maxRadius = typedArray.getDimensionPixelSize(2, DensityUtil.dip2px(getContext(), 8));
        dotSpacing = typedArray.getDimensionPixelSize(6, DensityUtil.dip2px(getContext(), 6));
        dotCount = typedArray.getInteger(1, 3);

        // animSpeed is the number of pixels of radius added or removed on each frame.
        animSpeed = typedArray.getFloat(5, 0.3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offset changes before drawing, so on the first frame the active dot is already
        // animSpeed larger.
        if(state == stateGrowing){
            offset+=animSpeed;
        }else{
            offset-=animSpeed;
        }

        // This is the x of the first dot's center: half the width minus half the row width, plus
        // one radius. For example, with width 100, radius 3, 3 dots and spacing 6, the row is 18 +
        // 12 = 30, so x = 50 − 15 + 3 = 38. The dots then sit at 38, 50 and 62.
        int startXOffset = (getWidth() / 2) - (((dotRadius * 2 * dotCount) + ((dotCount - 1) * dotSpacing)) / 2) + (dotRadius);
        int centerY = getHeight() / 2;

        for(int i = 0; i < dotCount; i++){
            if(currentIndex == i){
                canvas.drawCircle(startXOffset + (currentIndex * (dotRadius*2 + dotSpacing)), centerY, (dotRadius + offset), activePaint);
            }else if(currentIndex > 1 && currentIndex - 2 == i){
                canvas.drawCircle(startXOffset + ((currentIndex-2) * (dotRadius*2 + dotSpacing)), centerY, dotRadius, inactivePaint);
            }else{
                canvas.drawCircle(startXOffset + (i * (dotRadius*2 + dotSpacing)), centerY, dotRadius, inactivePaint);
            }
        }

        // With a maximum radius of 8, a radius of 3 and a speed of 0.3, the offset passes 5 after
        // about 17 frames. It is clamped to 5 and shrinking begins.
        if((offset >= maxRadius - dotRadius) && (state == stateGrowing)){
            offset = maxRadius - dotRadius;
            state = stateShrinking;
        }else if((offset <= 0) && (state == stateShrinking)){
            state = stateGrowing;
            offset = 0;

            //Next item
            currentIndex = currentIndex == dotCount-1 ? 0 : ++currentIndex;
        }

        // Requesting the next frame from inside onDraw keeps the animation running without a
        // timer.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int heightSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasurementMine = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasurementMine = MeasureSpec.getSize(heightMeasureSpec);

        // An exact width from the parent is used as given. Otherwise the code computes a width
        // from the content and caps it at the AT_MOST limit. With the defaults of 3dp, 8dp, 6dp
        // and 3 dots, that content width is 18 + 12 + 10 = 40dp.
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = widthMeasurementMine;
            LogUtil.d(TAG, "onMeasure MeasureSpec.EXACTLY widthSize=" + widthSize);
        } else {
            //(maxRadius - dotRadius) * 2 is for active dot
            int defaultWidth = (dotRadius*2*dotCount) + ((dotCount - 1) * dotSpacing) + ((maxRadius - dotRadius) * 2);
            LogUtil.d(TAG, "onMeasure no MeasureSpec.EXACTLY widthSize=" + widthMeasurementMine + " width=" + defaultWidth);

            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(defaultWidth, widthMeasurementMine);
                LogUtil.d(TAG, "onMeasure MeasureSpec.AT_MOST width=" + widthSize);
            } else {
                widthSize = defaultWidth;
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = heightMeasurementMine;
            LogUtil.d(TAG, "onMeasure MeasureSpec.EXACTLY heightSize=" + heightSize);
        } else {
            // Twice maxRadius leaves room for the active dot when it is fully grown.
            int defaultHeight = maxRadius*2;
            LogUtil.d(TAG, "onMeasure no MeasureSpec.EXACTLY heightSize=" + heightMeasurementMine + " height=" + defaultHeight);

            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(defaultHeight, heightMeasurementMine);
                LogUtil.d(TAG, "onMeasure MeasureSpec.AT_MOST height=" + heightSize);
            } else {
                heightSize = defaultHeight;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }
}
