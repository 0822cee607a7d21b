/*
 * Checks that picking the Netflix entry in the test mode dialog switches SpeedTestState to
 * NETFLIX, and that a run then requests the stub's /speedtest/fast path and not
 * /speedtest/download. SpeedTestState is a singleton shared by all tests, so the @After hook puts
 * it back to BANDWIDTH.
 */
package com.bravidor.speedtestmaster;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter;
import com.bravidor.speedtestmaster.core.fastcom.SpeedTestState;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.view.TestModeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestModeTest extends AppTestBase {


    @After
    public void backToTheBandwidthMode() {
        // Runs after the test even when it fails, so the singleton's mode doesn't leak into later
        // tests.
        SpeedTestState.getInstance().setMode(TestModeRouter.BANDWIDTH);
    }

    @Test
    public void choosingTheNetflixModeMakesTheDownloadUseTheFastComServers() throws Exception {
        BackendStub backend = AppDriver.backend();
        // Set before launch so no consent dialog covers the Test tab's icons.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        MainActivity main = AppDriver.startMain(AppDriver.launcherIntent()
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Fragment test = AppDriver.selectTab(main, R.id.navigation_speedtest, "test");
        // MainActivity fetched the fast.com server list at start.
        assertTrue(AppDriver.waitFor(() -> !SpeedTestState.getInstance().getUrls().isEmpty(), 5000));

        test.getView().findViewById(R.id.space_icon).performClick();
        AppDriver.waitFor(() -> false, 300);
        // The dialog is taken as the Test tab's first child fragment; the cast fails if another
        // child fragment comes first.
        TestModeDialog dialog = (TestModeDialog) test.getChildFragmentManager().getFragments().get(0);
        RecyclerView modes = dialog.getView().findViewById(R.id.rvTestMode);
        // Relies on the list's rows following the enum's order, so NETFLIX's ordinal is its row
        // position.
        modes.findViewHolderForAdapterPosition(TestModeRouter.NETFLIX.ordinal()).itemView.performClick();
        assertEquals(TestModeRouter.NETFLIX, SpeedTestState.getInstance().getMode());

        // Counts are taken before the run, so the checks compare changes and ignore earlier
        // requests, including the server list fetched at launch.
        long fastBefore = backend.requestCount("/speedtest/fast");
        long configBefore = backend.requestCount("/speedtest/download");
        test.getView().findViewById(R.id.start_button).performClick();
        assertTrue(AppDriver.waitFor(() -> backend.requestCount("/speedtest/fast") > fastBefore, 30000));
        // Checked as soon as the fast path's count first rises: by then the download path must not
        // have been asked for.
        assertEquals(configBefore, backend.requestCount("/speedtest/download"));
    }
}
