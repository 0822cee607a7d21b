/*
 * Controls the test button, progress bar and error text of the ping page. processing and reset
 * switch between the running and idle states, recorded in testStatus, which each button click
 * hands to the listener. networkError and networkOk disable and re-enable the button, and
 * retryFailed returns to idle with a timeout message.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.ping.test.OnTestClickListener;
import com.bravidor.speedtestmaster.utils.DensityUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import me.grantland.widget.AutofitTextView;

public class PingOperationView extends LinearLayout {
    private ProgressBar progressBar;
    private AutofitTextView testButton;
    private TextView errorPromptView;
    private OnTestClickListener onTestClickEventListener;

    /**
     * True from processing until reset; read on each click.
     */
    private AtomicBoolean testStatus;
    private ValueAnimator progressAnimator;

    public PingOperationView(Context context) {
        super(context);
        initView(context);
        testStatus = new AtomicBoolean(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // An 11 dp top margin, converted to pixels for this screen.
        params.setMargins(0, DensityUtil.dip2px(getContext(), 11.0F), 0, 0);
        setLayoutParams(params);
    }

    public void setOnTestClickEventListener(OnTestClickListener onTestClickEventListener) {
        this.onTestClickEventListener = onTestClickEventListener;
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.layout_ping_operation, this);
        progressBar = findViewById(R.id.progressBar);
        testButton = findViewById(R.id.test);
        errorPromptView = findViewById(R.id.error_prompt);
        testButton.setOnClickListener(v -> {
            // Reads the listener at click time, so it may be set after construction; with none
            // set, the click does nothing.
            OnTestClickListener listener = onTestClickEventListener;
            if (listener != null) {
                listener.onClick(testStatus.get());
            }
        });
        // Checks the network once the posted task runs, after construction, and disables the
        // button if offline.
        post(() -> {
            if (!AppUtil.isNetworkConnected(getContext())) {
                networkError();
            }
        });
    }

    public void networkError() {
        AppUtil.logEvent("Page_Ping_NoNetwork_Show");
        errorPromptView.setVisibility(VISIBLE);
        errorPromptView.setText(R.string.network_unavailable);
        // 网络不可用按钮不可点击
        testButton.setBackground(getResources().getDrawable(R.drawable.ping_test_disable_btn));
        testButton.setEnabled(false);
    }

    public void networkOk() {
        errorPromptView.setVisibility(INVISIBLE);
        testButton.setBackground(getResources().getDrawable(R.drawable.bg_test_button));
        testButton.setEnabled(true);
    }

    /**
     * Restarts the progress animation from zero on every call.
     */
    public void processing() {
        progressBar.setVisibility(VISIBLE);
        setProgressBarAnimation();
        errorPromptView.setVisibility(INVISIBLE);
        testButton.setVisibility(GONE);
        testStatus.set(true);
    }

    /**
     * Leaves the error text and the button's enabled state as they are.
     */
    public void reset() {
        progressBar.setVisibility(GONE);
        testStatus.set(false);
        testButton.setVisibility(VISIBLE);
    }

    public void retryFailed() {
        reset();
        errorPromptView.setVisibility(VISIBLE);
        errorPromptView.setText(R.string.request_timeout);
    }

    private void setProgressBarAnimation() {
        if (progressAnimator == null) {
            // Built once and reused; it runs from 0 to the bar's max in 10 s, for example 0 to 100
            // at about 10 per second when the max is 100.
            progressAnimator = ValueAnimator.ofInt(0, progressBar.getMax())
                    .setDuration(10000L);
            progressAnimator.addUpdateListener(animation -> progressBar.setProgress((Integer) animation.getAnimatedValue()));
        }
        progressAnimator.start();
    }

}
