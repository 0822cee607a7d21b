/*
 * Listens for the system locale broadcast and re-applies the app's language through LocaleManager.
 */
package com.bravidor.speedtestmaster.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravidor.speedtestmaster.language.LocaleManager;

/**
 * Re-applies the app's chosen language when the system locale changes.
 */
public class LocaleChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver is ignored.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // The application context is used, not the receiver's short-lived one.
            LocaleManager.getInstance().applyLocaleLegacy(context.getApplicationContext());
        }
    }
}
