package com.bravidor.speedtestmaster.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.bravidor.speedtestmaster.db.DbProvider;

/**
 * Applies the old history filter: the network type (all, Wi-Fi, mobile), the network name (the
 * first entry is "all") and the date range, then lists the matching records.
 */
class FilterConfirmListener implements View.OnClickListener {
    private final TestHistoryActivity activity;
    private final Spinner typeSpinner;
    private final Spinner nameSpinner;
    private final Dialog dialog;

    FilterConfirmListener(TestHistoryActivity activity, Spinner typeSpinner, Spinner nameSpinner, Dialog dialog) {
        this.activity = activity;
        this.typeSpinner = typeSpinner;
        this.nameSpinner = nameSpinner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.typeSpinnerSelectedItem = typeSpinner.getSelectedItemPosition();
        activity.netNameSpinnerSelectedItem = nameSpinner.getSelectedItemPosition();
        // Records keep 2 for Wi-Fi and 1 for mobile.
        String type = activity.typeSpinnerSelectedItem == 1 ? "2" : activity.typeSpinnerSelectedItem == 2 ? "1" : "";
        String name = activity.netNameSpinnerSelectedItem > 0 ? String.valueOf(nameSpinner.getSelectedItem()) : "";
        activity.queryHandler.startQuery(1, null, DbProvider.CONTENT_URI_RECORD, null,
                activity.getQueryWhereStr(type, name), activity.getQueryStrArray(type, name), activity.orderBy);
        dialog.dismiss();
    }
}
