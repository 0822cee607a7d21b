/*
 * Restores the filter dialog's controls to their defaults. The activity's shared calendars are
 * reset to the earliest record date and to now, the date labels are redrawn from those calendars,
 * and both spinners return to position 0. It starts no query itself.
 */
package com.bravidor.speedtestmaster.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Resets the old history filter's choices: every type and name, from the earliest record to now.
 */
class FilterResetListener implements View.OnClickListener {
    private final TestHistoryActivity activity;
    private final TextView fromView;
    private final SimpleDateFormat format;
    private final TextView toView;
    private final Spinner typeSpinner;
    private final Spinner nameSpinner;

    FilterResetListener(TestHistoryActivity activity, TextView fromView, SimpleDateFormat format, TextView toView,
                        Spinner typeSpinner, Spinner nameSpinner) {
        this.activity = activity;
        this.fromView = fromView;
        this.format = format;
        this.toView = toView;
        this.typeSpinner = typeSpinner;
        this.nameSpinner = nameSpinner;
    }

    @Override
    public void onClick(View v) {
        // Writes into the same Calendar objects the date pickers edit, so a later pick opens on
        // the reset day.
        activity.earliestCalendar.setTime(activity.earliestDate);
        activity.currCalendar.setTime(new Date());
        fromView.setText(format.format(activity.earliestCalendar.getTime()));
        toView.setText(format.format(activity.currCalendar.getTime()));
        // Position 0 is the "all" entry in both spinners, which FilterConfirmListener turns into
        // an empty filter value.
        typeSpinner.setSelection(0);
        nameSpinner.setSelection(0);
    }
}
