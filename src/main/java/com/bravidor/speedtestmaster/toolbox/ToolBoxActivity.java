/*
 * Hosts one network tool per activity instance. start() sends a tool ordinal either to
 * WifiDetectActivity or here through the "source_ordinal" extra. onCreate turns that ordinal, or
 * the one saved by onSaveInstanceState on recreation, into a ToolType and shows the matching
 * fragment in R.id.fragment_container. Back first unwinds the tool fragment's own child back
 * stack, and only then logs the tool's disappear event and closes. Any "log_event" extra is logged
 * at creation and on each new intent.
 */
package com.bravidor.speedtestmaster.toolbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseActivity;
import com.bravidor.speedtestmaster.home.WifiChannelFragment;
import com.bravidor.speedtestmaster.toolbox.ping.PingListFragment;
import com.bravidor.speedtestmaster.toolbox.ping.PingTestFragment;
import com.bravidor.speedtestmaster.toolbox.signal.WifiSignalFragment;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.TrafficFragment;
import com.bravidor.speedtestmaster.wifidetect.WifiDetectActivity;

public class ToolBoxActivity extends BaseActivity {
    /**
     * Overwritten in onCreate before any other use; its ordinal is what onSaveInstanceState
     * stores.
     */
    private ToolType currentTool = ToolType.PING;

    /**
     * The tool fragment added by showCurrentTool, which receives forwarded activity results and
     * back presses; it stays null if showCurrentTool returns early.
     */
    @Nullable
    private Fragment currentFragment;

    /**
     * Logs the analytics event named in the "log_event" extra; a null intent, a missing extra or
     * an empty string logs nothing.
     */
    private void logEventFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("log_event")) {
            String event = intent.getStringExtra("log_event");
            if (!TextUtils.isEmpty(event)) {
                AppUtil.logEvent(event);
            }
        }
    }

    /**
     * Replaces the action bar content with layout_tool_action_bar, whose back_button and title
     * views are then found from the activity; the ping title stays until showCurrentTool sets the
     * tool's own.
     */
    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tool_bar_bg)));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.layout_tool_action_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        showTitle(R.string.tool_ping);
    }

    /**
     * Sends the current tool's disappear event; called only when back actually leaves the
     * activity.
     */
    private void logToolDisappear() {
        if (currentTool != null) {
            AppUtil.logEvent(currentTool.getDisappearEvent());
        }
    }

    private void showTitle(@StringRes int title) {
        TextView titleView = findViewById(R.id.title);
        titleView.setText(title);
    }

    /**
     * Takes a ToolType ordinal: WIFI_DETECTOR opens its own activity and never reaches this one,
     * and every other value goes through the "source_ordinal" extra. A null context starts
     * nothing.
     */
    public static void start(Context context, int tool) {
        if (context != null) {
            if (tool == ToolType.WIFI_DETECTOR.ordinal()) {
                Intent intent = new Intent(context, WifiDetectActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ToolBoxActivity.class);
                intent.putExtra("source_ordinal", tool);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Builds a new fragment for currentTool, sets the title and swaps the fragment into the
     * container in one transaction. WIFI_DETECTOR and AD fall to the default branch and get
     * PingTestFragment. For TRAFFIC_MONITOR below API 23 (M) it returns before touching the title
     * or fragments, so the container stays empty.
     */
    private void showCurrentTool() {
        Fragment toShow;
        switch (currentTool) {
            case PING:
                toShow = new PingListFragment();
                break;
            case WIFI_SIGNAL:
                toShow = new WifiSignalFragment();
                break;
            case WIFI_CHANNEL:
                toShow = new WifiChannelFragment();
                break;
            case TRAFFIC_MONITOR:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    toShow = new TrafficFragment();
                    break;
                } else {
                    return;
                }

            default:
                toShow = new PingTestFragment();
                break;
        }

        showTitle(currentTool.getTitleRes());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        } else {
            // Removes a tool fragment restored after recreation, which this activity does not track.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (restored != null) {
                transaction.remove(restored);
            }
        }
        if (!toShow.isAdded()) {
            transaction.add(R.id.fragment_container, toShow);
        } else {
            transaction.show(toShow);
        }

        currentFragment = toShow;
        // Lets the commit go ahead even if the activity's state was already saved, in which case
        // the transaction is not part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Passes results delivered to this activity on to the shown tool fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A tool with nested screens on its child back stack gets one pop per back press; the
        // keyboard is hidden first so it does not stay over the previous screen.
        if (currentFragment != null && currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            AppUtil.hideSoftInputKeyboard(this);
            currentFragment.getChildFragmentManager().popBackStack();
        } else {
            logToolDisappear();
            super.onBackPressed();
            // Plays the left-in/right-out animation pair after finishing, so the close slides
            // backward.
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_frame);
        setupToolbar();
        enableConnectionStateMonitor();

        // Example: start(context, 2) stores 2, which maps to WIFI_SIGNAL. A missing extra gives 0,
        // which is WIFI_DETECTOR and so shows PingTestFragment through the default branch.
        int toolOrdinal = 0;
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                toolOrdinal = getIntent().getIntExtra("source_ordinal", 0);
            }
        } else {
            // On recreation the saved ordinal is used instead of the intent, matching what
            // onSaveInstanceState wrote.
            toolOrdinal = savedInstanceState.getInt("source_ordinal");
        }
        currentTool = ToolType.fromOrdinal(toolOrdinal);
        showCurrentTool();
        logEventFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logEventFromIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("source_ordinal", currentTool.ordinal());
    }
}
