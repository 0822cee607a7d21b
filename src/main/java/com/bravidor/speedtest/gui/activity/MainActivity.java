package com.bravidor.speedtest.gui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.core.ClickCallback;

/**
 * The old app's main screen: the speed test, site speed and toolbox tabs. The toolbox's "test now"
 * opens the test tab; a test started there hands its record back to the toolbox.
 */
public class MainActivity extends BaseActivity implements ClickCallback {
    static final String[] TAB_TAGS = {"test", "sites", "more"};
    private static final int[] TAB_IDS = {R.id.main_tab_test, R.id.main_tab_sites, R.id.main_tab_more};
    private Fragment[] tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew each time, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.main_layout);
        tabs = new Fragment[]{new TestSpeedFragment().setTextViewPressInterface(this),
                new SitesSpeedFragment(), new MoreFragment().setTextViewPressInterface(this)};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            transaction.add(R.id.main_content, tabs[i], TAB_TAGS[i]);
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> showTab(index));
        }
        transaction.commitNow();
        showTab(0);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        transaction.commitNow();
    }

    @Override
    public void onPressed(int viewId) {
        showTab(0);
    }

    @Override
    public void onResult(Record record) {
        showTab(2);
        sendBroadcast(new Intent(MoreFragment.UpdateReciver.ACTION_NAME).putExtra("record", record));
    }
}
