package com.bravidor.speedtestmaster.view.dialscale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.FormatterUtils;
import com.bravidor.speedtestmaster.view.dialscale.mapper.DialScaleMapper;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleManager;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleStrategy;

import java.util.List;

/**
 * Draws the numbers of the speed dial, one per scale value, spread evenly over the needle's 270°
 * from the lower left to the lower right, where DialScaleMapper puts the needle for that value.
 * The labels stay hidden until prepare() or updateScale().
 */
public class DialScaleView extends View {
    /**
     * Vertical nudge of each label in text sizes, by position from the lower left (0) over the top
     * (4) to the lower right (8). The horizontal nudges are the strategy's tick values.
     */
    private static final float[] Y_OFFSETS = {-0.6f, -0.2f, 1.3f, 2.0f, 2.5f, 2.2f, 1.6f, 0.4f, -0.6f};

    protected UnitState unitState;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;
    private boolean showScale = false;
    /**
     * The speed shown as the top label while it is above the selected scale; 0 when unset.
     */
    private int maxScale = 0;

    public DialScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = DensityUtil.dip2px(context, 14);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.WHITE);
    }

    protected ScaleStrategy getScale() {
        return ScaleManager.getInstance().getStrategy(getUnitState().getState());
    }

    /**
     * Read on every call, since the unit can change in settings while this view lives.
     */
    protected UnitState getUnitState() {
        unitState = UnitStateFactory.getUnitState();
        return unitState;
    }

    /**
     * Does not redraw: the needle's adjust listener redraws once the needle reaches the top.
     */
    public void setMaxScale(int maxScale) {
        this.maxScale = maxScale;
        this.showScale = true;
    }

    public void resetMaxScale() {
        maxScale = 0;
        invalidate();
    }

    public void prepare() {
        showScale = true;
        resetMaxScale();
    }

    public void reset() {
        showScale = false;
        resetMaxScale();
    }

    public void resetScale() {
        resetMaxScale();
    }

    public void updateScale() {
        showScale = true;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (!showScale) {
            return;
        }
        ScaleStrategy strategy = getScale();
        List<Integer> values = strategy.getScaleValues();
        Float[] offsets = strategy.getTickValues();
        int last = values.size() - 1;
        // Half the width is the centre on both axes and the radius, as in ArcView and NeedleView.
        float radius = getWidth() / 2;
        for (int i = 0; i <= last; i++) {
            int value = values.get(i);
            if (i == last && maxScale > value) {
                value = maxScale;
            }
            double angle = Math.toRadians(135 + DialScaleMapper.SWEEP_ANGLE * i / last);
            // Labels left of the top are moved right, into the dial; the top one and those right
            // of it are moved left, by about their width.
            float dx = (i < last / 2 ? 1 : -1) * offsets[i] * textSize;
            float x = radius + (float) Math.cos(angle) * radius + dx;
            float y = radius + (float) Math.sin(angle) * radius + Y_OFFSETS[i] * textSize;
            canvas.drawText(FormatterUtils.formatInt(value), x, y, paint);
        }
    }
}
