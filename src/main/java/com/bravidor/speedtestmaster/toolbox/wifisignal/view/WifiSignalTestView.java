/*
 * A gauge for Wi-Fi signal strength, built on BaseGaugeView with its own layout that adds a dial
 * scale and a ripple animation. updateRssi() turns a reading into a needle angle and numeric
 * labels, and startScan() starts the ripple. resetTest() returns the needle, labels, scale and
 * ripple to their idle state. The network type and name labels are refreshed after construction
 * and on every reset.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;

import androidx.annotation.LayoutRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.SimOperator;
import com.bravidor.speedtestmaster.core.SpeedTextAnimator;
import com.bravidor.speedtestmaster.toolbox.base.BaseGaugeView;
import com.bravidor.speedtestmaster.toolbox.signal.util.RssiAngleConverter;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class WifiSignalTestView extends BaseGaugeView {
    private DBmDialScaleView dialScale;
    private DiffuseView diffuseView;

    public WifiSignalTestView(Context context) {
        super(context);
        dialScale =  findViewById(R.id.dial_scale);
        diffuseView = findViewById(R.id.diffuse_view);
        // Redraws the scale labels from the needle view's callback. This lets a value raised by
        // DBmDialScaleView.setMaxScale() appear, since that method does not request a redraw
        // itself.
        needleView.setAdjustDialScaleListener(()->dialScale.postInvalidate());
        valueLabel.setText(R.string.wifi_signal);
        post(this::updateNetworkInfo);
    }

    @Override
    @LayoutRes
    protected int getResource() {
        return R.layout.dbm_test_layout;
    }

    public void resetTest() {
        updateNetworkInfo();
        dialScale.reset();
        needleView.setRotateAngle(0);
        SpeedTextAnimator.showValue(secondaryLabel, 0);
        SpeedTextAnimator.showValue(primaryLabel, 0);
        diffuseView.setAnimating(false);
        diffuseView.setVisibility(GONE);
    }

    public void startScan() {
        diffuseView.setAnimating(true);
        diffuseView.setVisibility(VISIBLE);
    }

    public void updateNetworkInfo() {
        // With neither Wi-Fi nor any other connection, both values stay null and both labels
        // receive null text.
        String type = null;
        String desc = null;
        if (SpeedTestUtils.isWifiConnected(getContext())) {
            type = SpeedTestUtils.getNetType();
            desc = SpeedTestUtils.getDisplayWifi();
        } else if (AppUtil.isNetworkConnected(getContext())) {
            type = SpeedTestUtils.getNetType();
            desc = SimOperator.getInstance().getNetOperatorName();
        }
        unitLabel.setText(type);
        statusLabel.setText(desc);
    }

    public void updateRssi(float rssi) {
        dialScale.show();
        float newRotateAngle = RssiAngleConverter.getInstance().toAngle(rssi);
            needleView.setRotateAngle((int) newRotateAngle);
            SpeedTextAnimator.showValue(secondaryLabel, (int) rssi);
            // For negative readings, a minus sign is put in front of whatever text showValue()
            // left in secondaryLabel; primaryLabel gets no such prefix.
            if (rssi < 0) {
                secondaryLabel.setText("-".concat(secondaryLabel.getText().toString()));
            }
            SpeedTextAnimator.showValue(primaryLabel, (int) rssi);
    }
}
