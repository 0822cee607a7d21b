/*
 * Observable subclass whose setChanged can be called from this package, letting the dispatcher
 * notify.
 */
package com.bravidor.speedtestmaster.event;

import java.util.Observable;

public class ChangeNotifier extends Observable {

    protected synchronized void setChanged() {
        super.setChanged();
    }
}
