/*
 * Application entry class that only runs SpeedTestApplication's start-up.
 */
package com.bravidor.speedtestmaster.app;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;

public class XApp extends SpeedTestApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
