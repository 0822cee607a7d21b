/*
 * One registration: event code, observer, and the Observable that notifies it.
 */
package com.bravidor.speedtestmaster.notification;

import java.util.Observer;

public class NotificationItem {
    public Observer observer;
    public CustomObservable observable;
    public int name;
}
