/*
 * Starts HistoryDetailActivity with the tapped Record under the "record" extra and slides it in
 * from the right.
 */
package com.bravidor.speedtestmaster.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.db.Record;

/**
 * A tap on a row of the old history screen opens that record's detail page.
 */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    private final TestHistoryActivity activity;

    HistoryItemClickListener(TestHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // An item that is not a Record, null included, opens nothing.
        if (item instanceof Record) {
            Intent intent = new Intent(activity, HistoryDetailActivity.class);
            // The cast selects the putExtra overload for the record's type, which must be
            // Parcelable or Serializable to fit in the Intent.
            intent.putExtra("record", (Record) item);
            activity.startActivity(intent);
            // Must follow startActivity so it applies to that transition.
            activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        }
    }
}
