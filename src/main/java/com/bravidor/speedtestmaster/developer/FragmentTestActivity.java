/*
 * Test screen that hosts a NetFailFragment in R.id.container and passes it the DOWNLOAD error
 * type, so that fragment's error view can be checked on its own.
 */
package com.bravidor.speedtestmaster.developer;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.resultui.NetFailFragment;
import com.bravidor.speedtestmaster.result.base.TestErrorSource;

public class FragmentTestActivity extends AppCompatActivity {

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A freshly created fragment is never added, so calls from loadTestFragment always take
        // the add branch; commitAllowingStateLoss commits even after state was saved.
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.container, fragment).commitAllowingStateLoss();
        }
    }

    private void loadTestFragment() {
        NetFailFragment curFragment = new NetFailFragment();
        final Bundle bundle = new Bundle();
        // Sends the enum ordinal, which depends on TestErrorSource's declaration order.
        bundle.putInt("test_error_type", TestErrorSource.DOWNLOAD.ordinal());
        curFragment.setArguments(bundle);
        showFragment(curFragment);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        setContentView(R.layout.fragment_test);
        // On recreation the FragmentManager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            loadTestFragment();
        }
    }
}
