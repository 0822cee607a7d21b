/*
 * Drives the speed test flow of MainActivity end to end under Robolectric against the BackendStub.
 * Each test opens the Test tab fresh, presses a button, then polls the UI, the local database and
 * the backend until the expected state appears. The class-level hooks set the stub's transfer rate
 * before any test and reset it after the last one, so the speed bounds checked in the first test
 * follow from RATE_KBPS. The tests share main and test, which the @Before method assigns.
 * resultPage reads whatever fragment currently fills the result container.
 */
package com.bravidor.speedtestmaster;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.resultui.NetFailFragment;
import com.bravidor.speedtestmaster.resultui.SpeedTestResultFragment;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.FormatterUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.List;

import stub.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestFlowTest extends AppTestBase {
    /**
     * Rate the stub serves, in KB/s. Saved speeds are compared against it in bytes per second:
     * 4096 * 1024 = 4,194,304, so the 0.6x to 1.4x window runs from about 2,516,582 to 5,872,026.
     */
    private static final int RATE_KBPS = 4096;
    private MainActivity main;
    private Fragment test;

    @BeforeClass
    public static void setStandInRate() throws Exception {
        AppDriver.backend().setRateKBps(RATE_KBPS);
    }

    @AfterClass
    public static void restoreStandInRate() throws Exception {
        // Resets the rate to 10240 KB/s after this class so the value set above doesn't carry into
        // other classes that use AppDriver.backend().
        AppDriver.backend().setRateKBps(10240);
    }

    @Before
    public void openTestTab() throws Exception {
        // Written before startMain so the launch reads it. StartApp, which doesn't set it, has to
        // dismiss a consent dialog instead.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        // setClass points the launcher intent at MainActivity directly, skipping the first
        // activity the launcher names.
        main = AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // "test" is the tag selectTab is given; the returned fragment's view holds the start
        // button and the gauge.
        test = AppDriver.selectTab(main, R.id.navigation_speedtest, "test");
        // As a user would: the tab is ready a moment after it shows (its service is attached then).
        AppDriver.waitFor(() -> false, 1000);
    }

    @Test
    public void startButtonRunsATestShowsTheResultAndSavesTheRecord() throws Exception {
        // Count taken before the run, so the later check expects exactly one new row rather than
        // any.
        int saved = DbUtils.getRecordListCount();
        test.getView().findViewById(R.id.start_button).performClick();
        TextView liveSpeed = test.getView().findViewById(R.id.tv_speed);
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // keep the highest value seen.
        float[] fastestShown = {0};
        // Each poll samples the gauge and keeps its largest numeric value, and reports done only
        // once the result fragment fills the container. The 90 s limit covers a whole download and
        // upload at the stub's rate.
        assertTrue(AppDriver.waitFor(() -> {
            String shown = liveSpeed.getText().toString();
            // Text that isn't purely digits, dots and commas is skipped, so parseFloat only sees
            // numbers.
            if (shown.matches("[0-9.,]+")) {
                fastestShown[0] = Math.max(fastestShown[0], FormatterUtils.parseFloat(shown));
            }
            return resultPage() instanceof SpeedTestResultFragment;
        }, 90000));
        // Shows that the live figure rose above zero at some poll before the result page replaced
        // the running screen.
        assertTrue("the gauge figure moved", fastestShown[0] > 0);
        // Short pause so the result fragment has bound its values before they are read.
        AppDriver.waitFor(() -> false, 500);
        String download = ((TextView) resultPage().getView().findViewById(R.id.tvDownloadValue)).getText().toString();
        assertTrue(download, FormatterUtils.parseFloat(download) > 0);

        // Saved, with speeds computed from the bytes really moved at the stand-in's rate.
        assertTrue(AppDriver.waitFor(() -> DbUtils.getRecordListCount() == saved + 1, 3000));
        // The first of the first ten records is treated as the one just saved.
        Record record = DbUtils.getRecordList(0, 10).get(0);
        // Both directions must fall within 40% of the stub rate, so a value off by a factor of 8
        // (bits) or 1024 (kilobytes) lands outside the window.
        assertTrue(record.getDownloadSpeed() > 0.6 * RATE_KBPS * 1024 && record.getDownloadSpeed() < 1.4 * RATE_KBPS * 1024);
        assertTrue(record.getUploadSpeed() > 0.6 * RATE_KBPS * 1024 && record.getUploadSpeed() < 1.4 * RATE_KBPS * 1024);

        // The user is VIP (as the app decides for this locale), so the backend keeps the record too.
        BackendStub backend = AppDriver.backend();
        // The record's epoch milliseconds as a string, the form the backend's tested_at field is
        // compared in.
        String testedAt = String.valueOf(record.getTime().getTime());
        // Polls the stub's stored records for this user id until one carries the same timestamp,
        // matching on time alone.
        assertTrue(AppDriver.waitFor(() -> backend.records(BaseSharedPreferencesUtil.readUserId()).stream()
                .anyMatch(r -> testedAt.equals(r.get("tested_at").getAsString())), 5000));

        // The History tab lists it.
        main.onBackPressed();
        Fragment history = AppDriver.selectTab(main, R.id.navigation_history, "history");
        ListView list = history.getView().findViewById(R.id.list_view);
        // The adapter can be set after the tab shows, hence the null check. The first row must be
        // this run's record, compared by id.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && ((Record) list.getAdapter().getItem(0)).getId().equals(record.getId()), 3000));
    }

    @Test
    public void aFailedTestIsClassifiedAndItsRetryStartsANewTest() throws Exception {
        BackendStub backend = AppDriver.backend();
        // Connectivity is turned off on the stub before the click so the run fails from its start.
        backend.setConnectivityUp(false);
        // The finally block restores connectivity even when an assertion fails, so later tests
        // don't run offline.
        try {
            test.getView().findViewById(R.id.start_button).performClick();
            assertTrue(AppDriver.waitFor(() -> resultPage() instanceof NetFailFragment, 30000));
            TextView title = resultPage().getView().findViewById(R.id.status_title);
            // Comparing with the string resource checks that the failure was classified as an
            // internet error.
            assertEquals(main.getString(R.string.internet_error), title.getText().toString());
        } finally {
            backend.setConnectivityUp(true);
        }
        // The retry click comes after connectivity is back. isSpeedTestRunning turning true shows
        // that a new run began.
        resultPage().getView().findViewById(R.id.button_retry_top).performClick();
        assertTrue(AppDriver.waitFor(main::isSpeedTestRunning, 5000));
    }

    @Test
    public void aNetworkLostDuringATestLetsTheScreenSleepAgain() throws Exception {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        test.getView().findViewById(R.id.start_button).performClick();
        // Waits until a run is going and the window carries FLAG_KEEP_SCREEN_ON, the bit this test
        // later expects to be cleared.
        assertTrue(AppDriver.waitFor(() -> main.isSpeedTestRunning() && (main.getWindow().getAttributes().flags & keepOn) != 0, 10000));
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network in the shadow, then fires onLost on every callback the app
        // registered, as the platform would when the network drops.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(10));
        }
        // The keep-on bit must be cleared within 3 s of the loss.
        assertTrue(AppDriver.waitFor(() -> (main.getWindow().getAttributes().flags & keepOn) == 0, 3000));
    }

    /**
     * Null while the container holds no fragment. Callers test it with instanceof, which is false
     * for null, so polling works before anything is shown.
     */
    private Fragment resultPage() {
        return main.getSupportFragmentManager().findFragmentById(R.id.test_result_fragment_container);
    }
}
