/*
 * Starts listening for location updates as soon as the service is created, on a provider picked
 * from those the location manager knows, and stops listening when the service is destroyed. Each
 * start command submits a LocationStartTask, built with this service, to the shared TaskManager
 * instance.
 */
package com.bravidor.speedtestmaster.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

public class LocationService extends Service {

    CommonPreferenceDao preferenceDao;
    LocationManager locationManager;
    Location lastLocation;
    private final String networkProvider = LocationManager.NETWORK_PROVIDER;

    TaskManager taskManager;
    Location location;
    private LocationListener locationChangeListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        taskManager = TaskManager.getInstance();
        preferenceDao = new CommonPreferenceDao(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        startLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();
        // Runs on every start command, so repeated starts submit one task each.
        taskManager.submit(new LocationStartTask(this));
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * Uses the first provider that has a last known location, falling back to the best
     * enabled provider, and listens for location updates on it.
     */
    private void startLocationUpdates() {
        // Fine accuracy, low power criteria
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // This is only a fallback: the loop below replaces it with the first provider, in
        // getAllProviders order, that already has a last known location.
        String provider = locationManager.getBestProvider(criteria, true);

        for (String prvd : locationManager.getAllProviders()) {
            if (locationManager.getLastKnownLocation(prvd) != null) {
                provider = prvd;
                break;
            }
        }

        // Null only when no provider has a last known location and no enabled provider matches;
        // then no listener is created, which onDestroy checks for.
        if (provider == null) {
            return;
        }

        //get last known location
        lastLocation = locationManager.getLastKnownLocation(provider);

        // get location change listener
        locationChangeListener = new LocationChangeListener(this);
        // Minimum interval is 2*60*60*1000 = 7,200,000 ms (two hours) and minimum distance is
        // 100*60 = 6000 meters.
        locationManager.requestLocationUpdates(provider, 2 * 60 * 60 * 1000, 100 * 60,
                locationChangeListener);

    }

    @Override
    public void onDestroy() {
        if (locationChangeListener != null) {
            locationManager.removeUpdates(locationChangeListener);
        }
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new LocationHandler(this);

}
