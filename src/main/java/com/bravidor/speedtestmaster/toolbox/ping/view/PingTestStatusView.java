/*
 * Bottom control of the ping test, with a progress bar, a hint line and an action button. The show
 * methods switch between states: no network (the button opens Wi-Fi settings), ready (the button
 * reports clicks to the listener), testing (progress animates and the button is hidden), and
 * finished or timed out (progress hidden, button back). The atomic testing flag is shared with the
 * click handlers, so the listener learns whether a test is in progress.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.ping.test.OnTestClickListener;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import me.grantland.widget.AutofitTextView;

public class PingTestStatusView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView hintText;
    private AutofitTextView actionButton;

    private OnTestClickListener listener;
    private ValueAnimator progressAnimator;
    private AtomicBoolean testing;

    public PingTestStatusView(Context context) {
        super(context);
        initViews(context);
        // The flag is created after initViews, but the click lambda reads it only when tapped,
        // which happens after construction.
        testing = new AtomicBoolean(false);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, DensityUtil.dip2px(getContext(), 11f), 0, 0);
        setLayoutParams(params);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_ping_test_status, this);
        progressBar = findViewById(R.id.progress_bar);
        hintText = findViewById(R.id.hint_text);
        actionButton = findViewById(R.id.action_button);

        // This is the same handler showReady installs. showNoNetwork replaces it, so showReady
        // must run to route clicks back to the listener.
        actionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(testing.get());
            }
        });
    }

    private void startProgressAnimation() {
        if (progressAnimator == null) {
            // Built once and reused. It sweeps from 0 to the bar's max in a fixed 10 seconds,
            // whatever the test's real pace. With max 100, the bar advances about 10 per second.
            progressAnimator = ValueAnimator.ofInt(0, progressBar.getMax()).setDuration(10000);
            progressAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                progressBar.setProgress(value);
            });
        }
        // Calling start again restarts the sweep from zero.
        progressAnimator.start();
    }

    public void showNoNetwork() {
        hintText.setVisibility(VISIBLE);
        hintText.setText(R.string.check_wifi);
        actionButton.setText(R.string.go_to_wifi);
        actionButton.setOnClickListener(v -> {
            AppUtil.logEvent("Page_Pingl_NoNetwork01_Click");
            SpeedTestUtils.openWifi(getContext());
        });
    }

    public void showReady() {
        hintText.setVisibility(INVISIBLE);
        actionButton.setText(R.string.start);
        actionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(testing.get());
            }
        });
    }

    public void showTesting() {
        progressBar.setVisibility(VISIBLE);
        startProgressAnimation();
        hintText.setVisibility(INVISIBLE);

        // GONE removes the button while testing, so no click can reach the listener mid-test.
        actionButton.setVisibility(GONE);
        testing.set(true);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
        // Clearing the flag here means the next click reports that no test is running.
        testing.set(false);
        actionButton.setVisibility(VISIBLE);
    }

    public void showTimeout() {
        // The timeout reuses hideProgress to restore the button and clear the flag, then shows the
        // unreachable-host hint.
        hideProgress();
        hintText.setVisibility(VISIBLE);
        hintText.setText(R.string.destination_host_unreachable);
    }

    public void setOnTestClickEventListener(OnTestClickListener listener) {
        this.listener = listener;
    }
}
