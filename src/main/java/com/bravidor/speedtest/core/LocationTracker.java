package com.bravidor.speedtest.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bravidor.speedtest.gui.activity.App;
import com.bravidor.speedtestmaster.core.TaskExecutor;

/**
 * Where the device is, for the tasks that need it: each runs off the main thread once the
 * tracker has looked up the last known location.
 */
public class LocationTracker {
    private static final LocationTracker INSTANCE = new LocationTracker();
    private volatile Location location;

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The last known location, or null when none is known or allowed.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Runs the task after looking the location up again.
     */
    public void addCallback(Runnable task) {
        TaskExecutor.getInstance().execute(() -> {
            locate();
            task.run();
        });
    }

    /**
     * Runs the task with the location known so far.
     */
    public void execute(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        LocationManager manager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // location not allowed: tasks run without it
        }
    }
}
