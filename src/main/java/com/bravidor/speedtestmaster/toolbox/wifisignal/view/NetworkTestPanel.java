/*
 * A control panel for a network test, holding a status message, a result area, an open-Wi-Fi
 * button, a start/stop toggle and a record button. The running flag tracks whether a test is in
 * progress. The toggle does not start or stop anything itself: it hands that flag to the test
 * listener, and onStart() and onStop() update the flag and the button states. showNoNetwork() and
 * showResult() switch between the no-network and result layouts. Only onStart() enables the record
 * button; onStop() and showResult() disable it again.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.signal.util.ClickCallback;
import com.bravidor.speedtestmaster.toolbox.ping.test.OnTestClickListener;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import me.grantland.widget.AutofitTextView;

public class NetworkTestPanel extends LinearLayout {
    private TextView statusText;
    private LinearLayout resultLayout;
    private AutofitTextView openWifiButton;
    private AutofitTextView recordButton;
    private AutofitTextView toggleButton;

    private AtomicBoolean running;
    private OnTestClickListener testListener;
    private ClickCallback recordListener;

    public NetworkTestPanel(Context context) {
        super(context);
        // initView runs before running is assigned. This works because the toggle's click handler
        // reads the flag only when a click happens.
        initView(context);
        running = new AtomicBoolean(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full width, content height, and an 11 dp top margin converted to pixels.
        params.setMargins(0, DensityUtil.dip2px(getContext(), 11), 0, 0);
        setLayoutParams(params);
    }

    private void initView(Context context) {
        inflate(context, R.layout.status_network_test_panel, this);
        statusText = findViewById(R.id.text_no_network);
        resultLayout = findViewById(R.id.status_layout);
        openWifiButton = findViewById(R.id.open_wifi);
        openWifiButton.setOnClickListener(v -> {
            AppUtil.logEvent("Page_WifiSignal_NoNetwork01_Click");
            SpeedTestUtils.openWifi(getContext());
        });
        toggleButton = findViewById(R.id.start);
        toggleButton.setOnClickListener(v -> {
            if (null != testListener) {
                // Passes true while a test is running, so the listener can treat the click as
                // stop, and false so it can treat it as start.
                testListener.onClick(running.get());
            }
        });
        recordButton = findViewById(R.id.button_record);
        recordButton.setBackground(getResources().getDrawable(R.drawable.btn_grey_shape));
        recordButton.setEnabled(false);
        recordButton.setOnClickListener(v -> {
            if (null != recordListener) {
                recordListener.onClick();
            }
        });
    }

    public void onStart() {
        running.set(true);
        statusText.setVisibility(View.INVISIBLE);
        recordButton.setBackground(getResources().getDrawable(R.drawable.btn_orange_shape));
        recordButton.setEnabled(true);
        toggleButton.setText(R.string.stop);
    }

    public void onStop() {
        running.set(false);
        toggleButton.setText(R.string.start);
        recordButton.setBackground(getResources().getDrawable(R.drawable.btn_grey_shape));
        recordButton.setEnabled(false);
    }

    public void showNoNetwork() {
        // The message appears only when no connection exists. In either case the results are
        // hidden, the open-Wi-Fi button is shown and running is cleared.
        if (AppUtil.isNetworkConnected(getContext())) {
            statusText.setVisibility(View.INVISIBLE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.no_network);
        }
        running.set(false);
        resultLayout.setVisibility(GONE);
        openWifiButton.setVisibility(VISIBLE);
    }

    public void showResult() {
        statusText.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(VISIBLE);
        openWifiButton.setVisibility(GONE);
        toggleButton.setText(R.string.start);
        toggleButton.setBackground(getResources().getDrawable(R.drawable.btn_orange_shape));
        toggleButton.setEnabled(true);
        recordButton.setBackground(getResources().getDrawable(R.drawable.btn_grey_shape));
        recordButton.setEnabled(false);

    }

    public void setOnRecordClickListener(ClickCallback listener) {
        this.recordListener = listener;
    }

    public void setOnTestClickEventListener(OnTestClickListener listener) {
        this.testListener = listener;
    }

}
