/*
 * Robolectric tests that open the older screens: SpeedTestActivity with its test, history and
 * settings tabs, fragments added into its result_group container, and the history, result, detail
 * and server-choice activities started by intent. openOldMainScreen waits for the splash to go and
 * the speed-test service to be set before returning. testTab finds the test fragment by tag and
 * resultPage returns whatever fragment sits in result_group, which is how the tests follow a run
 * to its result or error page. The test that turns off the backend stub's connectivity turns it
 * back on in finally.
 */
package com.bravidor.speedtestmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.HistoryDetailActivity;
import com.bravidor.speedtestmaster.activity.ServerActivity;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.activity.TestHistoryActivity;
import com.bravidor.speedtestmaster.activity.TestResultActivity;
import com.bravidor.speedtestmaster.activity.WifiAnalyzeActivity;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.fragment.BrowsingTestFragment;
import com.bravidor.speedtestmaster.fragment.HistoryFragment;
import com.bravidor.speedtestmaster.fragment.SettingFragment;
import com.bravidor.speedtestmaster.fragment.ToolsFragment;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;
import com.google.android.material.tabs.TabLayout;
import com.bravidor.speedtestmaster.friend.GetClientInfoTask;
import com.bravidor.speedtestmaster.friend.GetServerInfoTask;
import com.bravidor.speedtestmaster.friend.Server;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * The older screens, each opened as its host opens it; the old main screen by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends AppTestBase {

    @Test
    public void oldMainScreenRunsATestFromItsTestTabToItsResultAndHistory() throws Exception {
        SpeedTestActivity main = openOldMainScreen();
        // Record count before the run; the test later expects exactly one more row.
        int saved = DbUtils.getRecordListCount();
        testTab(main).findViewById(R.id.test_button).performClick();
        // Allows up to 90 s for a full run, and checks only the type of the fragment in
        // result_group.
        assertTrue(AppDriver.waitFor(() -> resultPage(main) instanceof SpeedTestResultFragment, 90000));
        // Plain 500 ms pause; the condition is never true and the result is ignored.
        AppDriver.waitFor(() -> false, 500);
        String download = ((TextView) resultPage(main).getView().findViewById(R.id.downloadDetail)).getText().toString();
        // The download field holds a bare number, so it is parsed as a float and must be above
        // zero.
        assertTrue(download, Float.parseFloat(download) > 0);

        // Saved where the test's service saves it, and listed by the History tab.
        assertTrue(AppDriver.waitFor(() -> DbUtils.getRecordListCount() == saved + 1, 3000));
        // Reads the first row of a page of ten and checks its download speed; its id is matched
        // against the History tab's first row below.
        Record record = DbUtils.getRecordList(0, 10).get(0);
        assertTrue(record.getDownloadSpeed() > 0);
        // Back leaves the result page before the History tab is tapped.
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
        // Turns off the stub's connectivity so the run fails; the finally block turns it on again
        // before the retry is tapped.
        backend.setConnectivityUp(false);
        try {
            testTab(main).findViewById(R.id.test_button).performClick();
            assertTrue(AppDriver.waitFor(() -> resultPage(main) instanceof SpeedTestErrorFragment, 30000));
        } finally {
            backend.setConnectivityUp(true);
        }
        View page = resultPage(main).getView();
        // The expected title is test_error_title formatted with the ping string.
        String expected = main.getString(R.string.test_error_title, main.getString(R.string.ping));
        assertEquals(expected, ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.test_again).performClick();
        // The retry counts as working once isSpeedTestRunning turns true within 5 s.
        assertTrue(AppDriver.waitFor(main::isSpeedTestRunning, 5000));
    }

    @Test
    public void otherOldScreensOpenWithTheirContent() throws Exception {
        SpeedTestActivity main = openOldMainScreen();

        BrowsingTestFragment browsing = new BrowsingTestFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.result_group, browsing).commitNow();
        ListView sites = browsing.getView().findViewById(R.id.listview);
        // The adapter's count includes header views, so they are subtracted to leave the four
        // sites.
        assertEquals(4, sites.getAdapter().getCount() - sites.getHeaderViewsCount());
        browsing.getView().findViewById(R.id.btStart).performClick();
        AppDriver.waitFor(() -> false, 100);
        // Builds the first site's row from the adapter, past the headers, instead of reading a
        // laid-out child.
        View firstSite = sites.getAdapter().getView(sites.getHeaderViewsCount(), null, sites);
        assertEquals(View.VISIBLE, firstSite.findViewById(R.id.arrowIcon).getVisibility());

        // Its Settings tab switches the unit the whole app shows.
        main.findViewById(R.id.setting_tab).performClick();
        assertTrue(AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("setting") instanceof SettingFragment
                && main.getSupportFragmentManager().findFragmentByTag("setting").getView() != null, 3000));
        TabLayout units = main.getSupportFragmentManager().findFragmentByTag("setting").getView().findViewById(R.id.units);
        // Selects tab index 2; the unit the app uses is then read back through UnitStateFactory.
        units.getTabAt(2).select();
        assertEquals("kB/s", UnitStateFactory.getUnitState(main).getUnitName());

        // The old tools page opens the Wi-Fi analysis.
        ToolsFragment tools = new ToolsFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.result_group, tools).commitNow();
        tools.getView().findViewById(R.id.wifi_analysis_layout).performClick();
        assertEquals(WifiAnalyzeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ShareFragment share = new ShareFragment();
        Bundle args = new Bundle();
        args.putInt("rank", 57);
        share.setArguments(args);
        share.show(main.getSupportFragmentManager(), "share");
        // Short pause for the dialog to be shown before its text view is read.
        AppDriver.waitFor(() -> false, 100);
        assertEquals("5%", ((TextView) share.getDialog().findViewById(R.id.shareDescTextView)).getText().toString());
    }

    @Test
    public void oldHistoryScreensListTheRecordsAndShowOne() throws Exception {
        // The checks below read the third argument as ping: the two records give (20 + 40) / 2 =
        // 30 on the history screen, and the kept record shows 20.
        Record wifi = HistoryTest.save(30, 2_500_000, 20, 800_000, "home-wifi");
        HistoryTest.save(10, 1_500_000, 40, 600_000, "home-wifi");

        // The old history tab, shown where the old main screen shows its pages.
        SpeedTestActivity main = openOldMainScreen();
        HistoryFragment tab = new HistoryFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.result_group, tab).commitNow();
        ListView tabList = tab.getView().findViewById(R.id.historyListView);
        // Polls up to 5 s for the tab's list to show exactly the two saved records.
        assertTrue(AppDriver.waitFor(() -> tabList.getAdapter() != null && tabList.getAdapter().getCount() == 2, 5000));

        // The old history screen: both records, and their averages (one network type).
        TestHistoryActivity history = AppDriver.start(TestHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestHistoryActivity.class)).get();
        ListView list = history.findViewById(R.id.historyListView);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        assertEquals("30", ((TextView) history.findViewById(R.id.averagePing)).getText().toString());
        assertEquals("home-wifi", ((TextView) history.findViewById(R.id.averageType)).getText().toString());

        // The old full-screen result shows a record from the history, with its details.
        Intent resultIntent = new Intent(RuntimeEnvironment.getApplication(), TestResultActivity.class)
                .putExtra("history", true).putExtra("record", wifi);
        // Opened with the record and history set to true, the screen shows the record's ping and
        // its detail layout.
        TestResultActivity result = AppDriver.start(TestResultActivity.class, resultIntent).get();
        assertEquals("20", ((TextView) result.findViewById(R.id.pingDetail)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.detailLayout).getVisibility());
        // Polls up to 5 s for the rank line to end with a percent sign.
        assertTrue(AppDriver.waitFor(() -> ((TextView) result.findViewById(R.id.rankInfo)).getText().toString().endsWith("%"), 5000));

        // A tap opens the record's detail page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The detail page for position 1 shows the first-saved record's ping of 20, so that record
        // is second in the list.
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        HistoryDetailActivity detail = AppDriver.start(HistoryDetailActivity.class, detailIntent).get();
        assertEquals("20ms", ((TextView) detail.findViewById(R.id.ping)).getText().toString());
        assertEquals(wifi.getNetTypeName(), ((TextView) detail.findViewById(R.id.isp2)).getText().toString());
    }

    @Test
    public void serverChoiceListsTheNearestServersAndReturnsTheOneTapped() throws Exception {
        // As the host does before it opens the choice: the client's place and the server list.
        GetClientInfoTask.getInstance().startFetch();
        // Both fetches start before the screen opens; its list then gets up to 20 s to show all
        // seven servers.
        GetServerInfoTask.getInstance(RuntimeEnvironment.getApplication()).refreshServers();
        ServerActivity choice = AppDriver.start(ServerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServerActivity.class)).get();
        ListView servers = choice.findViewById(R.id.lv_server);
        assertTrue(AppDriver.waitFor(() -> servers.getAdapter() != null && servers.getAdapter().getCount() == 7, 20000));
        Server nearest = (Server) servers.getAdapter().getItem(0);
        // Tapping row 0 must set RESULT_OK and return a Server under the "server" extra; ids are
        // compared rather than the objects.
        servers.performItemClick(servers.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        Server chosen = shadowOf(choice).getResultIntent().getParcelableExtra("server");
        assertEquals(nearest.getId(), chosen.getId());
    }

    private static SpeedTestActivity openOldMainScreen() throws Exception {
        // Sets consent_info_dialog to false before the screen starts.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        SpeedTestActivity main = AppDriver.start(SpeedTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeedTestActivity.class)).get();
        // The splash plays, then leaves the tabs; the test tab gets the service.
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.fl_splash).getVisibility() == View.GONE, 10000));
        assertTrue(AppDriver.waitFor(() -> main.getSpeedTestService() != null, 3000));
        // Further 500 ms pause after the service is set, before the screen is handed to the test.
        AppDriver.waitFor(() -> false, 500);
        return main;
    }

    private static View testTab(SpeedTestActivity main) {
        // Finds the test tab by its "test" tag and returns its view, on which callers look up the
        // test button.
        return main.getSupportFragmentManager().findFragmentByTag("test").getView();
    }

    private static Fragment resultPage(SpeedTestActivity main) {
        // Returns whatever fragment sits in result_group, so callers check its type to tell a
        // result page from an error page.
        return main.getSupportFragmentManager().findFragmentById(R.id.result_group);
    }
}
