/*
 * Exercises the History tab against records written straight into the local database. It covers
 * newest-first order and units, per-column sorting, multi-select delete and select-all, delete-all
 * with its empty state, CSV export and sharing, paging, and record sync with the backend. Each
 * test saves records with save, then openHistory starts the main screen, selects the History tab
 * and waits until the adapter holds the expected row count. tapAction and confirm drive the
 * multi-select action bar and its confirmation dialog. The fields main, history and list are set
 * by openHistory and read by the other helpers, so those helpers must run after it.
 */
package com.bravidor.speedtestmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuView;
import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.sync.RemoteRecordSync;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {
    /**
     * These stay null until openHistory runs, and shownIds, tapAction, pullUp and the sort checks
     * all read them.
     */
    private MainActivity main;
    private Fragment history;
    private ListView list;

    @Before
    public void startWithNoRecords() {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        // Clears local records so each test sees only the ones it saves.
        DbUtils.clear();
        // The backend keeps this device's records across tests; here History was synced before.
        BaseSharedPreferencesUtil.putBoolean("is_sync_historical_records", false);
    }

    /** A record as the speed test saves it, tested the given minutes ago. */
    static Record save(int minutesAgo, long download, int latency, long upload, String network) {
        Record record = new Record();
        // The id is the test time in ms, so ordering by id matches ordering by time. For example,
        // minutesAgo 30 places it 1,800,000 ms before now.
        record.setId(System.currentTimeMillis() - minutesAgo * 60_000L);
        record.setTime(new Date(record.getId()));
        record.setDownloadSpeed(download);
        record.setLatency(latency);
        record.setUploadSpeed(upload);
        record.setNetTypeName(network);
        record.setNetType((short) 2);
        record.setInternalIp("10.0.2.15");
        record.setExternalIp("192.0.2.7");
        // Writes the record as the speed test would, so the History tab loads it from the
        // database.
        DbUtils.updateRecordTables(record);
        return record;
    }

    private void openHistory(int expectedRows) throws Exception {
        // setClass points the launcher intent at MainActivity, skipping the splash.
        main = AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        history = AppDriver.selectTab(main, R.id.navigation_history, "history");
        list = history.getView().findViewById(R.id.list_view);
        // The adapter fills in the background, so the test polls for up to 5 seconds until it
        // exists and holds exactly expectedRows rows.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expectedRows, 5000));
    }

    private List<Long> shownIds() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the Record behind each adapter position, so the order checked is the adapter's
            // and not just the visible rows'.
            ids.add(((Record) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** Taps an item of the multi-select action bar. */
    private void tapAction(int itemId) throws Exception {
        // The condition never holds, so both calls are pauses: the first lets the action mode show
        // its items before the search, the second lets the click take effect.
        AppDriver.waitFor(() -> false, 300);
        View item = find(main.getWindow().getDecorView(), itemId);
        // A missing item fails here with the item's resource name instead of a null pointer on the
        // click.
        assertTrue("action " + main.getResources().getResourceEntryName(itemId), item != null);
        item.performClick();
        AppDriver.waitFor(() -> false, 300);
    }

    /**
     * Searches the view tree depth-first for a shown menu item view with the given item id. The
     * first match in child order wins, and null means no visible item matched.
     */
    private static View find(View view, int itemId) {
        if (view instanceof MenuView.ItemView && view.isShown()
                && ((MenuView.ItemView) view).getItemData().getItemId() == itemId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void confirm() throws Exception {
        // The cast expects the latest dialog to be an AppCompat AlertDialog; any other dialog type
        // fails here with a ClassCastException.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the deletion half a second to run before the caller checks the list.
        AppDriver.waitFor(() -> false, 500);
    }

    @Test
    public void historyListsRecordsNewestFirstInTheChosenUnitAndDeletesTheCheckedOne() throws Exception {
        // Unit state 3 makes the header read MB/s, as asserted below.
        UnitStateFactory.getUnitState(3).saveState();
        Record older = save(30, 2_621_440, 20, 655_360, "Home");
        Record newest = save(1, 1_310_720, 40, 327_680, "Office");
        Record middle = save(10, 3_932_160, 30, 131_072, "Cafe");
        // The records were saved 30, 1 and 10 minutes ago, so a newest-first list must reorder
        // them.
        openHistory(3);
        assertEquals(List.of(newest.getId(), middle.getId(), older.getId()), shownIds());
        assertEquals("MB/s", ((TextView) history.getView().findViewById(R.id.tab_second)).getText().toString());
        // 1,310,720 / 1,048,576 (1024 × 1024) is exactly 1.25, so the newest record's download
        // shows as "1.25" in MB/s.
        assertEquals("1.25", ((TextView) list.getChildAt(0).findViewById(R.id.download_view)).getText().toString());

        // Position 1 holds middle, the 10-minute-old record, so newest and older remain after the
        // delete.
        list.setItemChecked(1, true);
        tapAction(R.id.menu_delete);
        confirm();

        assertEquals(List.of(newest.getId(), older.getId()), shownIds());
        assertEquals(2, DbUtils.getRecordListCount());
    }

    @Test
    public void eachColumnSortsTheListAndASecondTapReversesIt() throws Exception {
        long a = save(30, 2_000_000, 20, 500_000, "Home").getId();
        long b = save(1, 1_000_000, 40, 800_000, "Office").getId();
        long c = save(10, 3_000_000, 30, 100_000, "Cafe").getId();
        openHistory(3);

        // a, b and c are 30, 1 and 10 minutes old. Their downloads are 2M, 1M, 3M, latencies 20,
        // 40, 30, uploads 500k, 800k, 100k, networks Home, Office, Cafe. So download sorts c, a,
        // b; latency b, c, a; upload b, a, c; network Cafe, Home, Office. The first tap on
        // tab_first gives newest first (b, c, a), and the second tap gives a, c, b.
        assertSortedBy(R.id.tab_layout_second, c, a, b);
        assertSortedBy(R.id.tab_layout_third, b, c, a);
        assertSortedBy(R.id.tab_layout_fourth, b, a, c);
        assertSortedBy(R.id.tab_fifth, c, a, b);
        assertSortedBy(R.id.tab_first, b, c, a);
        assertSortedBy(R.id.tab_first, a, c, b);
    }

    /**
     * Each call taps the column once, so repeated calls on one column depend on how many taps came
     * before.
     */
    private void assertSortedBy(int column, Long... ids) throws Exception {
        history.getView().findViewById(column).performClick();
        AppDriver.waitFor(() -> false, 100);
        assertEquals(List.of(ids), shownIds());
    }

    @Test
    public void selectAllTogglesAndDeleteAllLeavesTheEmptyStateWhoseShortcutStartsATest() throws Exception {
        save(3, 1_000_000, 20, 500_000, "Home");
        save(2, 1_000_000, 20, 500_000, "Home");
        save(1, 1_000_000, 20, 500_000, "Home");
        openHistory(3);

        // Checking one row opens the multi-select mode whose menu holds menu_select.
        list.setItemChecked(0, true);
        tapAction(R.id.menu_select);
        // The first menu_select tap checks all three rows, and the second clears them all.
        assertEquals(3, list.getCheckedItemCount());
        tapAction(R.id.menu_select);
        assertEquals(0, list.getCheckedItemCount());

        // iv_delete removes every record after confirmation, with no row checked.
        history.getView().findViewById(R.id.iv_delete).performClick();
        confirm();
        assertEquals(0, DbUtils.getRecordListCount());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(history.getView().findViewById(R.id.empty_layout).isShown());

        // The empty state's shortcut must start a test and switch the bottom navigation to the
        // speed test tab.
        history.getView().findViewById(R.id.speed_test_id).performClick();
        assertTrue(AppDriver.waitFor(main::isSpeedTestRunning, 5000));
        assertEquals(R.id.navigation_speedtest, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void exportWritesEveryRecordUnderItsHeadersAndOffersTheFileToShare() throws Exception {
        save(2, 1_310_720, 20, 327_680, "Home");
        save(1, 1_310_720, 25, 0, "Office");
        openHistory(2);

        history.getView().findViewById(R.id.btn_export).performClick();
        File csv = new File(main.getFilesDir(), "results.csv");
        // The export shares through a chooser, whose wrapped intent must be ACTION_SEND with
        // results.csv as its stream.
        assertTrue(AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/results.csv"));

        List<String> lines = Files.readAllLines(csv.toPath());
        // One header line plus one line per record: 1 + 2 = 3.
        assertEquals(3, lines.size());
        List<String> headers = List.of(lines.get(0).split(","));
        // Limit -1 keeps trailing empty fields, so the newest row splits into as many fields as
        // there are headers.
        String[] newest = lines.get(1).split(",", -1);
        assertEquals(headers.size(), newest.length);
        // Columns are looked up by their localized header strings, so these checks hold whatever
        // column order the export uses.
        assertEquals("Office", newest[headers.indexOf(main.getString(R.string.network_type))]);
        assertEquals("25", newest[headers.indexOf(main.getString(R.string.ping))]);
        // An upload of 0 is written as "0" and not left empty.
        assertEquals("0", newest[headers.indexOf(main.getString(R.string.Upbytes))]);
        assertEquals("10.0.2.15", newest[headers.indexOf(main.getString(R.string.loc_ip))]);
        assertEquals("192.0.2.7", newest[headers.indexOf(main.getString(R.string.title_ip))]);
        // The older row's download is written as raw bytes, 1310720, not converted to a unit.
        assertEquals("1310720", lines.get(2).split(",")[headers.indexOf(main.getString(R.string.Downbytes))]);
    }

    @Test
    public void aVipsRecordsComeBackFromTheBackendAndDeletesReachIt() throws Exception {
        BackendStub backend = AppDriver.backend();
        Record kept = save(2, 1_000_000, 20, 500_000, "Home");
        Record dropped = save(1, 1_000_000, 20, 500_000, "Home");
        // Uploading makes the backend assign record ids, and the wait holds until every local
        // record has one above 0.
        RemoteRecordSync.getInstance().uploadRecords(List.of(kept, dropped));
        assertTrue(AppDriver.waitFor(() -> DbUtils.getRecordList(0, 10).stream().allMatch(r -> r.getRecordId() > 0), 5000));
        List<Long> remoteIds = new ArrayList<>();
        DbUtils.getRecordList(0, 10).forEach(r -> remoteIds.add(r.getRecordId()));
        long user = BaseSharedPreferencesUtil.readUserId();
        // The backend is not cleared between tests, so stored can include this user's records from
        // earlier tests, and the list below is expected to show all of them.
        int stored = backend.records(user).size();

        // The same user on a fresh install: the first visit to History brings the records back.
        DbUtils.clear();
        // True makes the first visit to History fetch the backend's records into the now-empty
        // database.
        BaseSharedPreferencesUtil.putBoolean("is_sync_historical_records", true);
        openHistory(stored);
        List<Long> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((Record) list.getAdapter().getItem(i)).getRecordId());
        }
        // Record ids are compared because the backend assigned them, while the local ids were lost
        // with the clear.
        assertTrue(shown.containsAll(remoteIds));

        // Checks the row holding the first uploaded record's backend id.
        list.setItemChecked(shown.indexOf(remoteIds.get(0)), true);
        tapAction(R.id.menu_delete);
        confirm();
        // The delete must reach the backend: within 5 seconds its count drops by one, and that
        // record id is gone.
        assertTrue(AppDriver.waitFor(() -> backend.records(user).size() == stored - 1, 5000));
        assertTrue(backend.records(user).stream().noneMatch(r -> r.get("record_id").getAsLong() == remoteIds.get(0)));
    }

    @Test
    public void pullingUpPagesThroughLocalRecordsThenAVipsOlderRemoteOnes() throws Exception {
        // These two are 301 and 300 minutes old, older than all the local records saved below, and
        // are uploaded so the backend holds them.
        Record[] remoteOnly = {save(301, 1_000_000, 20, 500_000, "Home"), save(300, 1_000_000, 20, 500_000, "Home")};
        RemoteRecordSync.getInstance().uploadRecords(List.of(remoteOnly));
        assertTrue(AppDriver.waitFor(() -> DbUtils.getRecordList(0, 10).stream().allMatch(r -> r.getRecordId() > 0), 5000));
        // After the clear, these two exist only on the backend.
        DbUtils.clear();
        for (int i = 0; i < 60; i++) {
            // 60 local records, 100 to 159 minutes old.
            save(100 + i, 1_000_000, 20, 500_000, "Home");
        }
        // The first page shows 30 of the 60 local records.
        openHistory(30);

        pullUp();
        // The first pull adds the second local page: 30 + 30 = 60.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 60, 5000));
        pullUp();
        // With local records used up, the next pull adds the two older backend records: 60 + 2 =
        // 62.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 62, 5000));
        // Position 60 holds remoteOnly[1], the 300-minute-old record, since the list stays newest
        // first.
        assertEquals(remoteOnly[1].getTime(), ((Record) list.getAdapter().getItem(60)).getTime());
    }

    private void pullUp() throws Exception {
        // Scrolling to the last row puts the list at its bottom before the drag.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppDriver.waitFor(() -> false, 200);
        View layout = history.getView().findViewById(R.id.refresh_layout);
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The gesture presses at y 300, moves to 250 and then 0, and lifts at 0, with events 20 ms
        // apart. That is an upward drag of 300 pixels down the middle of the layout.
        float[] ys = {300, 250, 0, 0};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 20L, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch.
            event.recycle();
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aClassicUsersHistoryStaysOnTheDevice() throws Exception {
        BackendStub backend = AppDriver.backend();
        // Counts are read first, so only requests made during this test can change them.
        long fetches = backend.requestCount("/st/v1/fetch/results/");
        long syncs = backend.requestCount("/st/v1/sync/results/");
        Record synced = save(1, 1_000_000, 20, 500_000, "Home");
        // Record id 5 makes the local record look as if it came from the backend, so a delete
        // would have a backend record to reach.
        synced.setRecordId(5L);
        DbUtils.updateRecordTables(synced);
        openHistory(1);

        // For a synced user this pull could fetch older records; here it must not call the
        // backend.
        pullUp();
        list.setItemChecked(0, true);
        tapAction(R.id.menu_delete);
        confirm();
        assertEquals(0, DbUtils.getRecordListCount());
        // Gives any background request half a second to arrive before the counts are compared.
        AppDriver.waitFor(() -> false, 500);
        assertEquals(fetches, backend.requestCount("/st/v1/fetch/results/"));
        // Both counts are unchanged: no fetch for paging and no sync for the delete.
        assertEquals(syncs, backend.requestCount("/st/v1/sync/results/"));
    }
}
