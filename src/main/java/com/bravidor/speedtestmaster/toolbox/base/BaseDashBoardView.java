/*
 * Base for gauge-style dashboard views. The subclass names its layout through getResource, and the
 * constructor inflates that layout into this LinearLayout. It then binds the shared result, unit,
 * network and gauge views by id. Each needle rotation value is fed to the arc as its sweep angle,
 * so the arc follows the needle.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.view.ArcView;
import com.bravidor.speedtestmaster.view.NeedleView;

public abstract class BaseDashBoardView extends LinearLayout {
    protected TextView resultTextView;
    protected TextView resultReferenceTextView;

    protected ArcView arcView;
    protected NeedleView needleView;

    protected TextView unitTextView;
    protected TextView netTypeTextView;
    protected TextView netNameTextView;

    /**
     * Set on detach. It keeps the first attach from starting a second needle thread, because the
     * constructor has already started one.
     */
    private boolean needleStopped;

    public BaseDashBoardView(Context context) {
        super(context);
        // getResource runs inside the constructor, before subclass fields are initialised, so it
        // must not depend on subclass state.
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, getResource(), this);

        resultTextView = findViewById(R.id.result);
        resultReferenceTextView = findViewById(R.id.result_reference);
        arcView = findViewById(R.id.arcView);

        needleView = findViewById(R.id.needleView);
        unitTextView = findViewById(R.id.unit);
        netTypeTextView = findViewById(R.id.netType);
        netNameTextView = findViewById(R.id.netName);
        needleView.setRotateNeedleListener(value -> arcView.setSweepAngle(value));
        // The needle draws on its own thread, started here, stopped in onDetachedFromWindow
        // and started again when the view is re-attached.
        new Thread(needleView).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (needleStopped) {
            needleStopped = false;
            new Thread(needleView).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        needleView.stop();
        needleStopped = true;
    }

    @LayoutRes
    protected abstract int getResource();
}
