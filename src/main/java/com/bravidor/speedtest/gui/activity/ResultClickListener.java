package com.bravidor.speedtest.gui.activity;

import android.view.View;

import com.bravidor.speedtest.R;

/**
 * The result page's buttons: the award ranks and shares, share sends the result as text, and a
 * download opens the address in its tag.
 */
class ResultClickListener implements View.OnClickListener {
    private final TestSpeedResultActivity activity;

    ResultClickListener(TestSpeedResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.result_awards) {
            activity.rank();
        } else if (v.getId() == R.id.result_share) {
            activity.shareCN();
        } else if (v.getTag() instanceof String) {
            activity.down((String) v.getTag());
        }
    }
}
