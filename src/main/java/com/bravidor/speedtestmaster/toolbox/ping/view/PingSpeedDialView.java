/*
 * Latency gauge built on BaseGaugeView. setDialValue refreshes the dial scale, maps the latency to
 * a needle angle through DialScaleManager and shows the number in both labels. reset returns the
 * scale, needle and labels to zero. The status label carries an info icon that opens a tip dialog.
 * The dialog is built once, shown again on later taps and dismissed when the view leaves the
 * window.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.core.SpeedTextAnimator;
import com.bravidor.speedtestmaster.toolbox.base.BaseGaugeView;
import com.bravidor.speedtestmaster.view.dialscale.DialScaleView;
import com.bravidor.speedtestmaster.view.dialscale.manager.DialScaleManager;

public class PingSpeedDialView extends BaseGaugeView {

    /**
     * Field initializers run after BaseGaugeView's constructor, so this lookup sees the layout the
     * superclass has already set up.
     */
    protected DialScaleView dialScaleView = findViewById(R.id.dialScaleView);
    private AlertDialog tipDialog;

    public PingSpeedDialView(Context context) {
        super(context);
        // Redraws the scale whenever the needle asks for an adjustment. postInvalidate schedules
        // the redraw on the UI thread.
        needleView.setAdjustDialScaleListener(() -> dialScaleView.postInvalidate());

        Drawable drawable = getResources().getDrawable(R.drawable.ic_info);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        statusLabel.setCompoundDrawables(null, null, drawable, null);

        statusLabel.setOnClickListener(v -> {
            AppUtil.logEvent("Page_Ping_Click_LTips");
            showTipDialog();
        });
    }

    private void showTipDialog() {
        // Reuses the dialog built on the first tap and only shows it if it is hidden. This avoids
        // stacking duplicate dialogs.
        if (tipDialog != null) {
            if (!tipDialog.isShowing()){
                tipDialog.show();
            }
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because the dialog becomes its container through
        // setView.
        View view = inflater.inflate(R.layout.layout_ping_latency_tip, null);
        tipDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.toolbox_latency)
                .setView(view)
                .show();
    }

    @Override
    protected int getResource() {
        return R.layout.layout_ping_dial;
    }

    public void reset() {
        dialScaleView.resetScale();
        needleView.setRotateAngle(0);
        SpeedTextAnimator.showValue(secondaryLabel, 0);
        SpeedTextAnimator.showValue(primaryLabel, 0);
    }

    public void setDialValue(int latency) {
        dialScaleView.updateScale();
        float angle = DialScaleManager.getInstance().getAngle(latency);
        // The float angle is truncated to whole degrees, for example 37.9 becomes 37.
        needleView.setRotateAngle((int) angle);

        SpeedTextAnimator.showValue(secondaryLabel, latency);
        SpeedTextAnimator.showValue(primaryLabel, latency);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the dialog from outliving its host window.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }
}
