package com.bravidor.speedtestmaster.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.history.HistoryAdapter;

/**
 * Loads the old history screen's records (activity/TestHistoryActivity) off the main thread and
 * lists them; the first load (token 0) also sets the earliest date of the range. The averages
 * show only where the activity allows them.
 */
class HistoryQueryHandler extends AsyncQueryHandler {
    private final TestHistoryActivity activity;

    HistoryQueryHandler(TestHistoryActivity activity, ContentResolver resolver) {
        super(resolver);
        this.activity = activity;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        activity.mRecords = DbUtils.getRecords(cursor);
        if (cursor != null) {
            cursor.close();
        }
        if (token == 0 && !activity.mRecords.isEmpty()) {
            // Newest first, so the last record is the earliest.
            activity.earliestDate = activity.mRecords.get(activity.mRecords.size() - 1).getTime();
            activity.earliestCalendar.setTime(activity.earliestDate);
        }
        if (activity.mHistoryAdapter == null) {
            activity.mHistoryAdapter = new HistoryAdapter(activity);
            activity.historyListView.setAdapter(activity.mHistoryAdapter);
        }
        activity.mHistoryAdapter.updateRecords(activity.mRecords);
        if (activity.isAllowShowAverageLayout()) {
            activity.showAverageLayoutAndCalcData();
        } else {
            activity.averageTitleTextView.setVisibility(View.GONE);
            activity.averageLayout.setVisibility(View.GONE);
        }
    }
}
