package com.bravidor.speedtest.gui.activity;

import android.content.DialogInterface;

import com.bravidor.util.SessionHelper;

/**
 * The prompt closed without an answer: it comes back after as many tests again.
 */
class ScoreDismissListener implements DialogInterface.OnDismissListener {
    private final TestSpeedFragment fragment;

    ScoreDismissListener(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (SessionHelper.getState(fragment.context) == SessionHelper.STATE_ASK) {
            SessionHelper.setState(fragment.context, SessionHelper.STATE_COUNTING);
        }
    }
}
