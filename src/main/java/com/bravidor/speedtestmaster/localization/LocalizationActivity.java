/*
 * Screen that hosts a list of localization check items followed by a thanks list inside a scroll
 * view. The check list reports positions through OnAddCheckItemListener, and the activity scrolls
 * to them. Leaving by the toolbar's up button or by back first copies the list's drafts into the
 * application object. The activity then closes with a left-in, right-out transition.
 */
package com.bravidor.speedtestmaster.localization;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.localization.base.OnAddCheckItemListener;
import com.bravidor.speedtestmaster.localization.view.CheckListView;
import com.bravidor.speedtestmaster.localization.view.ThanksListView;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;

public class LocalizationActivity extends SwipeBackActivity implements OnAddCheckItemListener {

    private ScrollView scrollView;
    private CheckListView checkListView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.help_us_localize));
        setContentView(R.layout.activity_localization);
        initView();
    }

    private void initView() {
        scrollView = findViewById(R.id.scrollView);
        LinearLayout root = findViewById(R.id.root);
        // The check list is added before the thanks list, so it appears above it in the root
        // layout.
        checkListView = new CheckListView(this);
        root.addView(checkListView);
        // Tapping empty space in the root hides the keyboard and pulls focus onto the root, so a
        // focused input field loses focus.
        root.setOnClickListener((view) -> {
            AppUtil.hideSoftInputKeyboard(this);
            root.requestFocusFromTouch();
        });
        root.addView(new ThanksListView(this));
        checkListView.setOnAddCheckItemListener(this);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Drafts are saved before finishing so they outlive the screen. The back path does the
            // same.
            saveDrafts();
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        saveDrafts();
        super.onBackPressed();
        // The transition is overridden after the activity finishes, so this animation replaces the
        // default closing one.
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

    private void saveDrafts() {
        SpeedTestApplication.getInstance().setItems(checkListView.getDrafts());
    }

    @Override public void scrollTo(int y) {
        // Posting runs the scroll on a later pass of the UI queue, after current work such as
        // adding a view has been handled.
        scrollView.post(() -> scrollView.smoothScrollTo(0, y));
    }
}
