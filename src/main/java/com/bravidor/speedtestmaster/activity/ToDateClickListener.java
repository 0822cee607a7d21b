/*
 * Opens a date picker preset to activity.currCalendar. On a pick, it moves that shared calendar to
 * the last millisecond of the chosen day and shows the result.
 */
package com.bravidor.speedtestmaster.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The old history filter's "to" date: a date picker whose choice ends the range at the end of
 * that day.
 */
class ToDateClickListener implements View.OnClickListener {
    private final TestHistoryActivity activity;
    private final TextView dateView;
    private final SimpleDateFormat format;

    ToDateClickListener(TestHistoryActivity activity, TextView dateView, SimpleDateFormat format) {
        this.activity = activity;
        this.dateView = dateView;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        // Captured by reference: the picker writes into the activity's calendar, which
        // FilterResetListener also resets.
        Calendar to = activity.currCalendar;
        new DatePickerDialog(activity, (picker, year, month, day) -> {
            // Ending at 23:59:59.999 keeps every record from the chosen day inside the range; for
            // example, picking 5 March includes a test at 22:30 that day.
            to.set(year, month, day, 23, 59, 59);
            to.set(Calendar.MILLISECOND, 999);
            dateView.setText(format.format(to.getTime()));
        }, to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH)).show();
    }
}
