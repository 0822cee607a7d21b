/*
 * Drives one full speed test through the main screen and follows its result onward. Request counts
 * and the stored record count are read first, so every later check is a difference from them and
 * holds whatever earlier tests left behind. The intent the main screen starts is handed unchanged
 * to the result screen. The record that screen saves must then head the history list, which must
 * also pick up a record saved while it is in the background.
 */
package com.bravidor.speedtestmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.bean.RecordStore;
import com.bravidor.speedtest.gui.activity.MainActivity;
import com.bravidor.speedtest.gui.activity.TestSpeedHistoryFragment;
import com.bravidor.speedtest.gui.activity.TestSpeedResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The oldest app version started by its main screen's intent: a speed test against the backend
 * stand-in, its result screen, and the saved record in its history.
 */
@RunWith(RobolectricTestRunner.class)
public class OldestAppTest extends AppTestBase {
    @Test
    public void testRunsToItsResultAndHistoryListsTheRecord() throws Exception {
        // Baselines for the two request paths; the run passes as long as each count grows, not by
        // any set amount.
        long downloads = AppDriver.backend().requestCount("/download/");
        long uploads = AppDriver.backend().requestCount("/upload");
        int before = RecordStore.loadRecords(RuntimeEnvironment.getApplication()).size();
        MainActivity main = AppDriver.start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        View start = main.getSupportFragmentManager().findFragmentByTag("test").getView()
                .findViewById(R.id.fragment_testspeed_speed_ibtn);
        start.performClick();
        // The click starts the test asynchronously, and a queued activity start, polled for up to
        // 30 seconds, is what marks the run as finished. peek leaves the intent in place for
        // getNextStartedActivity on the next line.
        assertTrue(AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 30000));
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(TestSpeedResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(AppDriver.backend().requestCount("/download/") > downloads);
        assertTrue(AppDriver.backend().requestCount("/upload") > uploads);

        TestSpeedResultActivity page = AppDriver.start(TestSpeedResultActivity.class, result).get();
        String download = ((TextView) page.findViewById(R.id.result_download_speed)).getText().toString();
        // The speed must be a number followed by one of three unit suffixes, and a value below one
        // such as "0.85Mbps" fails the startsWith check, so a run that measured almost nothing is
        // rejected.
        assertTrue(download, download.matches("[0-9.]+(Mbps|kB/s|MB/s)") && !download.startsWith("0."));

        List<Record> saved = RecordStore.loadRecords(page);
        assertEquals(before + 1, saved.size());
        // Index 0 is taken as the new record, which relies on records loading newest first.
        Record record = saved.get(0);
        assertTrue(record.getDownloadSpeed() > 0 && record.getUploadSpeed() > 0 && record.getLatency() >= 0);

        TestSpeedHistoryFragment history = AppDriver.start(TestSpeedHistoryFragment.class,
                new Intent(page, TestSpeedHistoryFragment.class)).get();
        ListView list = history.findViewById(R.id.history_listview);
        assertEquals(before + 1, list.getAdapter().getCount());
        // The adapter reports record ids as item ids, so the first row must be the record just
        // saved.
        assertEquals(record.getId().longValue(), list.getAdapter().getItemId(0));

        // A test saved while the user is away is listed when the screen comes back.
        RecordStore.save(new Record());
        AppDriver.leaveAndReturn(history);
        assertEquals(before + 2, list.getAdapter().getCount());
    }
}
