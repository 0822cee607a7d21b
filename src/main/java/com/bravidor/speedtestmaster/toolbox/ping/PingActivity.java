/*
 * Hosts the ping tool. onCreate reads an optional PingItemVO from the intent extra
 * "ping_item_args", passes it in the arguments of a PingTestFragment placed in R.id.blank, and
 * titles a custom action bar from that item. Back presses go first to the test fragment's child
 * back stack, so a child screen stacked inside it closes before the activity finishes.
 */
package com.bravidor.speedtestmaster.toolbox.ping;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseActivity;
import com.bravidor.speedtestmaster.vo.PingItemVO;

public class PingActivity extends BaseActivity {
    /**
     * The fragment in R.id.blank; onBackPressed reads its child back stack, and while this is null
     * a back press finishes the activity directly.
     */
    private Fragment contentFragment;
    private PingItemVO pingItem;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tool_bar_bg)));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.layout_tool_action_bar);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        TextView titleView = findViewById(R.id.title);
        // The generic ping title is used when there is no item, when the item is customized, or
        // when it has no name; only a named, non-customized item shows its own name.
        if (pingItem == null || pingItem.isCustomizedItem() || TextUtils.isEmpty(pingItem.getName())) {
            titleView.setText(R.string.tool_ping);
        } else {
            titleView.setText(pingItem.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Each press removes one child entry, so with one child screen on the stack the first
        // press returns to the test screen and only a second press leaves the activity.
        if (contentFragment != null && contentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            AppUtil.hideSoftInputKeyboard(this);
            contentFragment.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            // Plays the exit animation after the activity has been asked to finish.
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_frame);
        // Stays empty when the extra is absent, so the fragment still gets a non-null arguments
        // bundle.
        Bundle arguments = new Bundle();
        if (getIntent() != null && getIntent().hasExtra("ping_item_args")) {
            pingItem = getIntent().getParcelableExtra("ping_item_args");
            arguments.putParcelable("ping_item_args", pingItem);
        }
        // Must run after pingItem is read, because the title depends on it.
        setupActionBar();
        // After recreation the fragment manager has restored the test fragment; it is kept, not
        // added a second time over it.
        contentFragment = getSupportFragmentManager().findFragmentById(R.id.blank);
        if (contentFragment == null) {
            contentFragment = new PingTestFragment();
            contentFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.blank, contentFragment).commitAllowingStateLoss();
        }
    }
}
