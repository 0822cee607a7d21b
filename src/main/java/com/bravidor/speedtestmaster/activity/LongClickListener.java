package com.bravidor.speedtestmaster.activity;

import android.app.Activity;
import android.view.View;

/**
 * Consumes long presses on the bundled page, so no text selection or context menu opens.
 */
class LongClickListener implements View.OnLongClickListener {

    LongClickListener(Activity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
