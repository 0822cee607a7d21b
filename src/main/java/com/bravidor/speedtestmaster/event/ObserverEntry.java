/*
 * Links one message code to its observer and that observer's private notifier.
 */
package com.bravidor.speedtestmaster.event;

import java.util.Observer;

public class ObserverEntry {

    public int what;
    public Observer observer;
    public ChangeNotifier notifier;

    public ObserverEntry() {
    }
}
