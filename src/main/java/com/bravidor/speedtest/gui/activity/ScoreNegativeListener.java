/*
 * Writes STATE_ANSWERED through SessionHelper with the fragment's context, whatever button index
 * arrives.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.DialogInterface;

import com.bravidor.util.SessionHelper;

/**
 * The user ignores the prompt: it is answered for good.
 */
class ScoreNegativeListener implements DialogInterface.OnClickListener {
    private final TestSpeedFragment fragment;

    ScoreNegativeListener(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This overwrites any current state, not only STATE_ASK as the dismiss handler requires.
        SessionHelper.setState(fragment.context, SessionHelper.STATE_ANSWERED);
    }
}
