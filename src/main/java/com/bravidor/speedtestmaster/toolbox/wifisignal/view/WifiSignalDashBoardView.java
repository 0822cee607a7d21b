/*
 * Dial panel for the Wi-Fi signal test, built on BaseDashBoardView, which takes its layout from
 * getResource. updateUI turns an RSSI reading into a needle angle through RssiAngleConverter and
 * writes the value into two text views. reset brings the needle, the readouts and the scale back
 * to zero, refreshes the network labels, and stops and hides the diffuse animation that
 * startDiffuse shows and starts.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;

import androidx.annotation.LayoutRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.SimOperator;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.core.TextViewHelper;
import com.bravidor.speedtestmaster.toolbox.base.BaseDashBoardView;
import com.bravidor.speedtestmaster.toolbox.signal.util.RssiAngleConverter;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class WifiSignalDashBoardView extends BaseDashBoardView {


    private DBmDialScaleView dBmDialScaleView;
    private DiffuseView diffuseView;


    public WifiSignalDashBoardView(Context context) {
        super(context);
        dBmDialScaleView = findViewById(R.id.dialScaleView);
        diffuseView = findViewById(R.id.diffuse_view);
        // Each needle adjustment queues a redraw of the scale so it follows the needle;
        // postInvalidate may be called from outside the UI thread.
        needleView.setAdjustDialScaleListener(() -> dBmDialScaleView.postInvalidate());
        unitTextView.setText(R.string.dBm);
    }

    @Override
    @LayoutRes
    protected int getResource() {
        return R.layout.layout_wifi_signal_dash_borad;
    }

    /**
     * Wi-Fi is checked first, so while it is connected the name label shows the Wi-Fi name. With
     * any other connection it shows the operator name instead. With no connection, both labels are
     * set to null.
     */
    public void updateNetType() {
        String netType = null;
        String netName = null;
        if (SpeedTestUtils.isWifiConnected(getContext())) {
            netType = SpeedTestUtils.getNetType();
            netName = SpeedTestUtils.getDisplayWifi();
        } else if (AppUtil.isNetworkConnected(getContext())) {
            netType = SpeedTestUtils.getNetType();
            netName = SimOperator.getInstance().getNetOperatorName();
        }
        netTypeTextView.setText(netType);
        netNameTextView.setText(netName);
    }

    public void startDiffuse() {
        diffuseView.setAnimating(true);
        diffuseView.setVisibility(VISIBLE);
    }


    public void updateUI(float rssi) {
        dBmDialScaleView.show();
        float angle = RssiAngleConverter.getInstance().toAngle(rssi);
        needleView.setRotateAngle((int) angle);
        // The cast truncates toward zero, so -65.7 is shown as -65.
        TextViewHelper.showResult(resultReferenceTextView, (int) rssi);
        // Only the reference view gets a leading "-" put in front of the text that showResult
        // wrote there; resultTextView gets no such prefix.
        if (rssi < 0) {
            resultReferenceTextView.setText("-".concat(resultReferenceTextView.getText().toString()));
        }
        TextViewHelper.showResult(resultTextView, (int) rssi);

    }

    public void reset() {
        updateNetType();
        dBmDialScaleView.reset();
        needleView.setRotateAngle(0);
        TextViewHelper.showResult(resultReferenceTextView, 0);
        TextViewHelper.showResult(resultTextView, 0);
        diffuseView.setAnimating(false);
        diffuseView.setVisibility(GONE);
    }

}
