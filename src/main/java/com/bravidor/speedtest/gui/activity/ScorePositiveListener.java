/*
 * Records the answer through SessionHelper, then sends a view intent for the app's store page,
 * built from the app's own package name.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bravidor.speedtest.R;
import com.bravidor.util.SessionHelper;

/**
 * The user will rate the app: its store page opens and the prompt is answered for good.
 */
class ScorePositiveListener implements DialogInterface.OnClickListener {
    private final TestSpeedFragment fragment;

    ScorePositiveListener(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The state is saved before the launch, so the prompt stays answered even when nothing can
        // open the link.
        SessionHelper.setState(fragment.context, SessionHelper.STATE_ANSWERED);
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + fragment.context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the link, the launch throws ActivityNotFoundException,
            // and a long toast reports it instead.
            Toast.makeText(fragment.context, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }
}
