package com.bravidor.speedtestmaster.core;

import android.location.Location;
import android.location.LocationListener;

/**
 * LocationService's listener: each new fix becomes the service's location, and its address is
 * looked up as on a start.
 */
class LocationChangeListener implements LocationListener {
    private final LocationService service;

    LocationChangeListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        service.location = location;
        service.taskManager.submit(new LocationStartTask(service));
    }
}
