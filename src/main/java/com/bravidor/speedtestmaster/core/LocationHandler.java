/*
 * Receives LocationStartTask's messages on the main thread and writes each fix's coordinates and
 * address into the preferences.
 */
package com.bravidor.speedtestmaster.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * LocationService's main-thread handler: stores each fix found, with its address, where
 * CommonPreferenceDao's readers find it.
 */
class LocationHandler extends Handler {
    static final int MSG_LOCATION_FOUND = 1;
    static final String KEY_ADDRESS = "address";
    private final LocationService service;

    LocationHandler(LocationService service) {
        // Bound to the main looper, so handleMessage runs on the main thread even when a worker
        // thread sends the message.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other code are ignored.
        if (msg.what == MSG_LOCATION_FOUND) {
            Location fix = (Location) msg.obj;
            // The address is null when the sender put none in the message's data.
            service.preferenceDao.saveLocation(fix.getLatitude(), fix.getLongitude(),
                    msg.getData().getString(KEY_ADDRESS));
        }
    }
}
