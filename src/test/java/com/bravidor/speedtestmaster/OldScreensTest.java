package com.bravidor.speedtestmaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.fragment.BandwidthFragment;
import com.bravidor.speedtestmaster.fragment.BrowsingTestFragment;
import com.bravidor.speedtestmaster.fragment.ShareFragment;
import com.bravidor.speedtestmaster.result.SpeedTestErrorFragment;
import com.bravidor.speedtestmaster.result.SpeedTestResultFragment;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older screens, each opened as its host opens it; the old main screen by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends AppTestBase {

    @Test
    public void oldMainScreenRunsATestFromItsTestTabToItsResultAndHistory() throws Exception {
        SpeedTestActivity main = openOldMainScreen();
        int saved = DbUtils.getRecordListCount();
        testTab(main).findViewById(R.id.test_button).performClick();
        assertTrue(AppDriver.waitFor(() -> resultPage(main) instanceof SpeedTestResultFragment, 90000));
        AppDriver.waitFor(() -> false, 500);
        String download = ((TextView) resultPage(main).getView().findViewById(R.id.downloadDetail)).getText().toString();
        assertTrue(download, Float.parseFloat(download) > 0);

        // Saved where the test's service saves it, and listed by the History tab.
        assertTrue(AppDriver.waitFor(() -> DbUtils.getRecordListCount() == saved + 1, 3000));
        Record record = DbUtils.getRecordList(0, 10).get(0);
        assertTrue(record.getDownloadSpeed() > 0);
        main.onBackPressed();
        main.findViewById(R.id.history_tab).performClick();
        assertTrue(AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("history") != null
                && main.getSupportFragmentManager().findFragmentByTag("history").getView() != null, 3000));
        ListView list = main.getSupportFragmentManager().findFragmentByTag("history").getView().findViewById(R.id.list_view);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && ((Record) list.getAdapter().getItem(0)).getId().equals(record.getId()), 3000));
    }

    @Test
    public void aFailedTestShowsTheOldErrorPageWhoseRetryStartsANewTest() throws Exception {
        SpeedTestActivity main = openOldMainScreen();
        BackendStub backend = AppDriver.backend();
        backend.setConnectivityUp(false);
        try {
            testTab(main).findViewById(R.id.test_button).performClick();
            assertTrue(AppDriver.waitFor(() -> resultPage(main) instanceof SpeedTestErrorFragment, 30000));
        } finally {
            backend.setConnectivityUp(true);
        }
        View page = resultPage(main).getView();
        String expected = main.getString(R.string.test_error_title, main.getString(R.string.ping));
        assertEquals(expected, ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.test_again).performClick();
        assertTrue(AppDriver.waitFor(main::isSpeedTestRunning, 5000));
    }

    @Test
    public void otherOldScreensOpenWithTheirContent() throws Exception {
        SpeedTestActivity main = openOldMainScreen();

        BrowsingTestFragment browsing = new BrowsingTestFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.result_group, browsing).commitNow();
        ListView sites = browsing.getView().findViewById(R.id.listview);
        assertEquals(4, sites.getAdapter().getCount() - sites.getHeaderViewsCount());
        browsing.getView().findViewById(R.id.btStart).performClick();
        AppDriver.waitFor(() -> false, 100);
        View firstSite = sites.getAdapter().getView(sites.getHeaderViewsCount(), null, sites);
        assertEquals(View.VISIBLE, firstSite.findViewById(R.id.arrowIcon).getVisibility());

        BandwidthFragment bandwidth = new BandwidthFragment();
        bandwidth.show(main.getSupportFragmentManager(), "bandwidth");
        AppDriver.waitFor(() -> false, 100);
        ListView video = bandwidth.getDialog().findViewById(R.id.listView1);
        assertEquals(main.getResources().getStringArray(R.array.bandwidth_items_0).length, video.getAdapter().getCount());

        ShareFragment share = new ShareFragment();
        Bundle args = new Bundle();
        args.putInt("rank", 57);
        share.setArguments(args);
        share.show(main.getSupportFragmentManager(), "share");
        AppDriver.waitFor(() -> false, 100);
        assertEquals("5%", ((TextView) share.getDialog().findViewById(R.id.shareDescTextView)).getText().toString());
    }

    private static SpeedTestActivity openOldMainScreen() throws Exception {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        SpeedTestActivity main = AppDriver.start(SpeedTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeedTestActivity.class)).get();
        // The splash plays, then leaves the tabs; the test tab gets the service.
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.fl_splash).getVisibility() == View.GONE, 10000));
        assertTrue(AppDriver.waitFor(() -> main.getSpeedTestService() != null, 3000));
        AppDriver.waitFor(() -> false, 500);
        return main;
    }

    private static View testTab(SpeedTestActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("test").getView();
    }

    private static Fragment resultPage(SpeedTestActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.result_group);
    }
}
