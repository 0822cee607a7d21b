/*
 * Runs the history list's multi-select action mode for HistoryFragment and changes the fragment's
 * list, adapter and records directly. When the mode is created it is stored in the fragment so the
 * fragment can finish it. The menu offers a confirmed delete of the checked rows and a select-all
 * toggle.
 */
package com.bravidor.speedtestmaster.fragment;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertDialog;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;

import java.util.ArrayList;
import java.util.List;

class HistoryMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    final HistoryFragment fragment;

    HistoryMultiChoiceListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stored so the fragment can end the mode when the list reloads or the view is destroyed.
        fragment.actionMode = mode;
        fragment.getActivity().getMenuInflater()
                .inflate(R.menu.history_list_item_context, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false means the menu is not changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_delete_history:
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                builder.setMessage(fragment.getResources().getString(R.string.sure_to_clear_history));
                builder.setPositiveButton(fragment.getResources().getString(R.string.ok), (dialog, which) -> {
                    List<Long> ids = new ArrayList<>();
                    // Walks backwards so that removing index j does not shift rows still to be
                    // visited. For each checked row, a positive server recordId is collected, the
                    // database row is deleted and the row is removed from the list.
                    for (int j = fragment.mHistoryAdapter.getCount() - 1; j >= 0; j--) {
                        if (fragment.historyListView.isItemChecked(j)) {
                            if (fragment.mRecords.get(j) != null && fragment.mRecords.get(j).getRecordId() > 0) {
                                ids.add(fragment.mRecords.get(j).getRecordId());
                            }
                            DbUtils.deleteRecord(fragment.mRecords.get(j));
                            fragment.mRecords.remove(j);
                        }
                    }
                    fragment.syncDeletedDatas(ids);
                    // Ends the mode before the adapter refresh, so the stale checked positions are
                    // cleared.
                    mode.finish();
                    fragment.mHistoryAdapter.notifyDataSetChanged();
                });
                builder.setNegativeButton(fragment.getResources().getString(R.string.cancel), null);
                builder.show();
                return true;

            case R.id.select_all:
                // If every row is already checked, all rows are unchecked; otherwise all are
                // checked.
                final boolean allItemChecked = fragment.isAllItemChecked();
                for (int j = fragment.mHistoryAdapter.getCount() - 1; j >= 0; j--) {
                    fragment.historyListView.setItemChecked(j, !allItemChecked);
                }
                return !allItemChecked;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

}
