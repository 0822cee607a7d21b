/*
 * Makes Observable's protected setChanged callable from this package, so NotificationCenter can
 * set the changed flag before notifying.
 */
package com.bravidor.speedtestmaster.notification;

import java.util.Observable;

public class CustomObservable extends Observable {
    protected synchronized void setChanged() {
        super.setChanged();
    }
}
