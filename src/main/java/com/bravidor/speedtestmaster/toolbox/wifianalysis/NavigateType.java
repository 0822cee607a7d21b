package com.bravidor.speedtestmaster.toolbox.wifianalysis;

/**
 * Says which location setting the user must be sent to.
 */
public enum NavigateType {
    /**
     * location service has disabled
     */
    LOCATION_SERVICE,
    /**
     * location permission is off, ask the user
     */
    LOCATION_PERMISSION
}
