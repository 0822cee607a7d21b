/*
 * Opens a date picker preset to the activity's earliestCalendar. On a pick, it moves that shared
 * calendar to midnight of the chosen day and shows the result in the label.
 */
package com.bravidor.speedtestmaster.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The old history filter's "from" date: a date picker whose choice starts the range at the
 * beginning of that day.
 */
class FromDateClickListener implements View.OnClickListener {
    private final TestHistoryActivity activity;
    private final TextView dateView;
    private final SimpleDateFormat format;

    FromDateClickListener(TestHistoryActivity activity, TextView dateView, SimpleDateFormat format) {
        this.activity = activity;
        this.dateView = dateView;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        // Captured by reference, so the pick changes activity state that FilterResetListener also
        // rewrites.
        Calendar from = activity.earliestCalendar;
        new DatePickerDialog(activity, (picker, year, month, day) -> {
            // Month is zero-based in both DatePicker and Calendar; for example, picking 5 March
            // sets 00:00:00 on that day.
            from.set(year, month, day, 0, 0, 0);
            // The six-argument set leaves milliseconds untouched, so they are cleared separately.
            from.set(Calendar.MILLISECOND, 0);
            dateView.setText(format.format(from.getTime()));
        }, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH)).show();
    }
}
