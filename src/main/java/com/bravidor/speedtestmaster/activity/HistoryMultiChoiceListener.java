/*
 * Drives the contextual action bar for the history list. It inflates the menu when selection mode
 * starts and handles its two actions against activity.mRecords and historyListView, whose
 * positions must line up one to one.
 */
package com.bravidor.speedtestmaster.activity;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.db.DbUtils;

/**
 * Long-press selection on the old history screen: delete the checked records, or check all
 * (all are unchecked when all are checked already).
 */
class HistoryMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    private final TestHistoryActivity activity;

    HistoryMultiChoiceListener(TestHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.history_list_item_context, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_delete_history:
                // Walks from the end so removing index i does not shift the indexes still to be
                // checked; for example, with rows 1 and 3 checked, 3 is removed first and 1 still
                // names the right record.
                for (int i = activity.mRecords.size() - 1; i >= 0; i--) {
                    if (activity.historyListView.isItemChecked(i)) {
                        // Each removed record is also deleted from the database.
                        DbUtils.deleteRecord(activity.mRecords.remove(i));
                    }
                }
                // The adapter is refreshed once after all removals, then mode.finish ends
                // selection.
                activity.mHistoryAdapter.updateRecords(activity.mRecords);
                mode.finish();
                return true;
            case R.id.select_all:
                // When every row is already checked the loop clears them all; otherwise it checks
                // every row, so 2 of 5 checked becomes 5 of 5.
                boolean allChecked = activity.historyListView.getCheckedItemCount() == activity.mRecords.size();
                for (int i = activity.mRecords.size() - 1; i >= 0; i--) {
                    activity.historyListView.setItemChecked(i, !allChecked);
                }
                return true;
        }
        // Any other menu item is left unhandled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
