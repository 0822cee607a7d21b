/*
 * Confirms a row delete in the site speed list: it removes the entry at the stored position,
 * adjusts the count of user sites, marks that a delete happened and refreshes the adapter.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.DialogInterface;

import com.bravidor.wifianalysis.STInfo;

/**
 * Removes the confirmed row; a site the user added frees its place for another.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final SitesSpeedFragment fragment;
    private final int position;

    DeleteConfirmListener(SitesSpeedFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The position was captured when the dialog opened; if the list has shrunk since then, the
        // click does nothing instead of throwing.
        if (position >= fragment.lists.size()) {
            return;
        }
        STInfo site = (STInfo) fragment.lists.remove(position);
        // Only a site whose category equals App.activityName[0] counts toward total, and the check
        // keeps total from going below zero.
        if (App.activityName[0].equals(site.recommendApp.category) && fragment.total > 0) {
            fragment.total--;
        }
        fragment.isDelete = true;
        fragment.adapter.refresh();
    }
}
