package com.bravidor.openudid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Class that return the service binder to query the OpenUDID
 */
public class OpenUDID_service extends Service {
    /**
     * We return the service binder when somebody bind onto this service
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new UdidBinder that holds this service.
        return new UdidBinder(this);
    }
}
