/*
 * Gauge screen for latency: updateUI moves the needle and shows the value, reset puts everything
 * back to zero, and tapping the network name opens a tips dialog. The dial redraws whenever the
 * needle asks it to adjust. The dialog is built once, reused on later taps, and dismissed when the
 * view leaves its window.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.core.TextViewHelper;
import com.bravidor.speedtestmaster.toolbox.base.BaseDashBoardView;
import com.bravidor.speedtestmaster.utils.angle.AngleForMbps;
import com.bravidor.speedtestmaster.view.dialscale.DialScaleView;

public class PingDashBoardView extends BaseDashBoardView {
    private AlertDialog dialog;
    protected DialScaleView dialScaleView;

    public PingDashBoardView(Context context) {
        super(context);
        dialScaleView = findViewById(R.id.dialScaleView);
        // Redraws the dial when the needle signals, posting the redraw so it works off the UI
        // thread too.
        needleView.setAdjustDialScaleListener(() -> {
            dialScaleView.postInvalidate();
        });
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_latency_introduction);
        // setCompoundDrawables needs bounds already set, so the icon is given its intrinsic size;
        // without this it would draw at zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        netNameTextView.setCompoundDrawables(null, null, drawable, null);
        netNameTextView.setOnClickListener(v -> {
            AppUtil.logEvent("Page_Ping_Click_LTips");
            showTipsDialog();
        });
    }

    public void updateUI(int latency) {
        dialScaleView.updateScale();
        float angle = AngleForMbps.getInstance().toAngle(latency);
        // The angle is truncated to int, so 45.8 becomes 45.
        needleView.setRotateAngle((int) angle);
        TextViewHelper.showResult(resultReferenceTextView, latency);
        TextViewHelper.showResult(resultTextView, latency);
    }

    public void reset() {
        dialScaleView.reset();
        needleView.setRotateAngle(0);
        TextViewHelper.showResult(resultReferenceTextView, 0);
        TextViewHelper.showResult(resultTextView, 0);
    }

    private void showTipsDialog() {
        // Reuses the existing dialog and only shows it if hidden, so repeated taps don't stack
        // dialogs.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_latency_tips_dialog, null);
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.tips)
                .setView(view)
                .show();
    }

    @Override
    protected int getResource() {
        return R.layout.layout_ping_dash_board;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses so the dialog doesn't outlive the window it belongs to.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
