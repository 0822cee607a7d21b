package com.bravidor.speedtest.gui.activity.settings;

import android.content.Context;

/**
 * Carries out the old settings screen's choices.
 */
public class ActionDispatcher {
    public ActionDispatcher(Context context) {
    }

    /**
     * Saves the unit as the one the whole app shows speeds in.
     */
    public void dispatch(MeterStyle unit) {
        unit.unit.saveState();
    }
}
