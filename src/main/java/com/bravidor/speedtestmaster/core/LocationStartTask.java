package com.bravidor.speedtestmaster.core;

import android.location.Location;
import android.os.Message;

/**
 * Runs off the main thread: takes the service's newest fix (the last known one until an update
 * comes), looks up its address and hands both to the service's handler. Nothing is stored while
 * no fix is known.
 */
class LocationStartTask implements Runnable {
    private final LocationService service;

    LocationStartTask(LocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Location fix = service.location != null ? service.location : service.lastLocation;
        if (fix == null) {
            return;
        }
        Message message = service.handler.obtainMessage(LocationHandler.MSG_LOCATION_FOUND, fix);
        message.getData().putString(LocationHandler.KEY_ADDRESS, LocationUtil.getAddress(fix));
        message.sendToTarget();
    }
}
