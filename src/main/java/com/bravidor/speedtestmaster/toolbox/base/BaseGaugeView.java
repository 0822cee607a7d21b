/*
 * Base for gauge widgets: the constructor inflates the subclass's layout into this LinearLayout
 * and binds the arc, the needle and five labels for subclasses to fill. NeedleView runs as a
 * Runnable on a thread started at construction and reports each sweep angle to the arc, so the arc
 * follows the needle; onDetachedFromWindow stops it.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.view.ArcView;
import com.bravidor.speedtestmaster.view.NeedleView;

public abstract class BaseGaugeView extends LinearLayout {
    protected ArcView arcView;
    protected NeedleView needleView;

    protected TextView primaryLabel;
    protected TextView secondaryLabel;
    protected TextView valueLabel;
    protected TextView unitLabel;
    protected TextView statusLabel;

    public BaseGaugeView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Runs inside the constructor, so getResource() is called before subclass fields are
     * initialised and must not depend on them. The layout must contain arc_view and needle_view,
     * which are used at once here.
     */
    private void initViews(Context context) {
        inflate(context, getResource(), this);

        primaryLabel = findViewById(R.id.primary_label);
        secondaryLabel = findViewById(R.id.secondary_label);
        arcView = findViewById(R.id.arc_view);
        needleView = findViewById(R.id.needle_view);
        valueLabel = findViewById(R.id.value_label);
        unitLabel = findViewById(R.id.unit_label);
        statusLabel = findViewById(R.id.status_label);

        needleView.setRotateNeedleListener(sweepAngle -> arcView.setSweepAngle(sweepAngle));
        // Every gauge created starts its own thread, whose stop() call is in onDetachedFromWindow.
        new Thread(needleView).start();
    }

    @LayoutRes
    protected abstract int getResource();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        needleView.stop();
    }
}
