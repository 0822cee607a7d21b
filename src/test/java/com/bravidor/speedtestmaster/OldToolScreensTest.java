/*
 * Runs NetCheckActivity under Robolectric on a simulated wifi connection, once with connectivity
 * and once with it switched off. With connectivity the checks reach 100 and a prompt offers the
 * tests; its quick-test button returns RESULT_OK with extra_action 2. Without it a
 * poor-connectivity hint appears, the list stays visible and the prompt stays hidden. The offline
 * state is restored in finally, whatever the asserts do.
 */
package com.bravidor.speedtestmaster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravidor.speedtestmaster.activity.NetCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older tool screens brought into the build, each started by its intent as the host would,
 * doing its job on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class OldToolScreensTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so this lookup happens once per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        // Runs before each test, so the check screen finds a connected wifi network.
        AppDriver.joinWifi("\"home\"", "00:1a:11:00:00:01", -50, 2437);
    }

    @Test
    public void netCheckPassesItsFiveChecksAndOffersTheTests() throws Exception {
        Activity check = AppDriver.start(NetCheckActivity.class, new Intent(app, NetCheckActivity.class)).get();
        View prompt = check.findViewById(R.id.flPromptFrame);
        // The checks run in the background; the prompt is given up to 30 s to appear.
        assertTrue(AppDriver.waitFor(() -> prompt.getVisibility() == View.VISIBLE, 30000));
        assertEquals("100", ((TextView) check.findViewById(R.id.tvCheckPercent)).getText().toString());
        check.findViewById(R.id.tvQuickTest).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The quick-test choice comes back as extra_action 2 on the result intent, not through a
        // started activity.
        assertEquals(2, shadowOf(check).getResultIntent().getIntExtra("extra_action", 0));
    }

    @Test
    public void netCheckTellsWhenTheInternetCannotBeReached() throws Exception {
        // Turned off before the screen starts, so even its first check sees no connectivity.
        AppDriver.backend().setConnectivityUp(false);
        try {
            Activity check = AppDriver.start(NetCheckActivity.class, new Intent(app, NetCheckActivity.class)).get();
            View list = check.findViewById(R.id.rvCheckListView);
            String hint = check.getString(R.string.network_connectivity_poor_hint);
            assertTrue(AppDriver.waitFor(() -> AppDriver.texts(check.getWindow().getDecorView()).contains(hint), 30000));
            // The result is ignored: this only gives the checks time to reach 100 before the
            // visibility asserts.
            AppDriver.waitFor(() -> "100".contentEquals(((TextView) check.findViewById(R.id.tvCheckPercent)).getText()), 15000);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, check.findViewById(R.id.flPromptFrame).getVisibility());
        } finally {
            // Restored in finally, so a failing assert can't leave the backend stub offline for
            // the tests after it.
            AppDriver.backend().setConnectivityUp(true);
        }
    }
}
