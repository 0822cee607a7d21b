/*
 * Button bar for the Wi-Fi signal test, with a start/stop button, a record button and an error
 * prompt. Its state methods switch between no network (wifiError), ready (wifiOk), running
 * (processing) and idle (reset). Each one sets the enabled flags, the backgrounds and the start
 * label. testStatus records whether a test is running and is passed to the test listener on each
 * start click. Both listeners are optional, and a click with no listener set does nothing.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.ping.test.OnTestClickListener;
import com.bravidor.speedtestmaster.toolbox.wifisignal.test.OnRecordClickListener;
import com.bravidor.speedtestmaster.utils.DensityUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import me.grantland.widget.AutofitTextView;

public class WifiSignalOperationView extends LinearLayout {

    private AutofitTextView startButton;
    private AutofitTextView recordButton;
    private TextView errorPromptView;


    private OnTestClickListener onTestClickEventListener;
    private OnRecordClickListener onRecordClickListener;
    /**
     * Set to true only by processing and to false by reset and wifiError; the start click handler
     * reads it.
     */
    private AtomicBoolean testStatus;

    public void setOnTestClickEventListener(OnTestClickListener onTestClickEventListener) {
        this.onTestClickEventListener = onTestClickEventListener;
    }

    public void setOnRecordClickListener(OnRecordClickListener onRecordClickListener) {
        this.onRecordClickListener = onRecordClickListener;
    }

    public WifiSignalOperationView(Context context) {
        super(context);
        initView(context);
        // Created after initView has wired the click handlers; this works because the handlers
        // read it only when clicked, after construction.
        testStatus = new AtomicBoolean(false);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top margin of 11 dp, converted to pixels for this device's density.
        params.setMargins(0, DensityUtil.dip2px(getContext(), 11), 0, 0);
        setLayoutParams(params);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_wifi_signal_operation, this);
        recordButton = findViewById(R.id.record);
        startButton = findViewById(R.id.start);
        errorPromptView = findViewById(R.id.error_prompt);

        startButton.setOnClickListener(view -> {
                    if (onTestClickEventListener != null) {
                        // Passes the current running flag, so the listener sees false while idle
                        // and true while a test is running.
                        onTestClickEventListener.onClick(testStatus.get());
                    }
                }
        );

        // The record button starts disabled and is enabled only by processing.
        recordButton.setBackground(getResources().getDrawable(R.drawable.ping_test_disable_btn));
        recordButton.setEnabled(false);
        recordButton.setOnClickListener(view -> {
            if (onRecordClickListener != null) {
                onRecordClickListener.onClick();
            }
        });
    }

    /**
     * In both branches the test is marked stopped, the start label is reset and both buttons are
     * disabled. isShow only decides whether the prompt is visible and whether the event is logged.
     */
    public void wifiError(boolean isShow) {
        if (isShow) {
            AppUtil.logEvent("Page_WifiSignal_NoNetwork_Show");
            errorPromptView.setVisibility(View.VISIBLE);
            errorPromptView.setText(R.string.network_unavailable);
        } else {

            errorPromptView.setVisibility(View.INVISIBLE);
        }
        testStatus.set(false);
        startButton.setBackground(getResources().getDrawable(R.drawable.ping_test_disable_btn));
        startButton.setEnabled(false);
        startButton.setText(R.string.start);

        recordButton.setBackground(getResources().getDrawable(R.drawable.ping_test_disable_btn));
        recordButton.setEnabled(false);

    }

    /**
     * Enables start but leaves testStatus and the start label as they were.
     */
    public void wifiOk() {
        errorPromptView.setVisibility(View.INVISIBLE);
        startButton.setBackground(getResources().getDrawable(R.drawable.bg_test_button));
        startButton.setEnabled(true);

        recordButton.setBackground(getResources().getDrawable(R.drawable.ping_test_disable_btn));
        recordButton.setEnabled(false);

    }

    /**
     * Leaves the start button's enabled state and background as they are; only its label changes
     * to stop.
     */
    public void processing() {
        testStatus.set(true);
        errorPromptView.setVisibility(View.INVISIBLE);
        recordButton.setBackground(getResources().getDrawable(R.drawable.bg_test_button));
        recordButton.setEnabled(true);
        startButton.setText(R.string.stop);
    }

    /**
     * Leaves the start button's enabled state and background unchanged; only its label and the
     * record button change.
     */
    public void reset() {
        testStatus.set(false);
        startButton.setText(R.string.start);
        recordButton.setBackground(getResources().getDrawable(R.drawable.ping_test_disable_btn));
        recordButton.setEnabled(false);

    }

}
