/*
 * A started, unbound service that collects network-based locations. onCreate registers a listener
 * for periodic updates when the network provider is enabled. Each start command then hands a
 * LocationFixTask to the shared LocationTracker. onDestroy unregisters the listener that onCreate
 * created.
 */
package com.bravidor.speedtest.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import com.bravidor.util.Logger;

public class LocationService extends Service {

    LocationManager locationManager;
    /**
     * Only the network provider is used; GPS is never requested here.
     */
    String provider = LocationManager.NETWORK_PROVIDER;
    Location location;
    LocationTracker tracker;
    CommonPreferenceDao poller;
    Location cachedLocation;
    
    private LocationUpdateListener listener;
    @SuppressLint("HandlerLeak") 
    Handler handler = new LocationHandler(this);
    
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        tracker = LocationTracker.getInstance();
        listener = new LocationUpdateListener(this);
        poller = new CommonPreferenceDao(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If the network provider is off, no updates are registered for the service's whole life;
        // enabling it later has no effect until the service is created again.
        if (locationManager.isProviderEnabled(provider)) {
            Logger.log("LocationManager provider:" + provider);
            // every 2 hours or 6 km
            locationManager.requestLocationUpdates(provider, 7200000L, 
                    6000.0F, listener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();
        // Every start command queues a new fix task, so repeated startService calls each trigger
        // one.
        tracker.execute(new LocationFixTask(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // removeUpdates is called even when onCreate skipped registration, because the listener is
        // always created.
        locationManager.removeUpdates(listener);
        super.onDestroy();
    }

}
