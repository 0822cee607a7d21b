/*
 * Keeps a list of registrations, each pairing an int event code with an observer wrapped in its
 * own CustomObservable. postNotification does not use this center's Handler; it forwards the event
 * to MessageDispatcher. When a Message reaches this center's Handler, handleMessage notifies every
 * registration whose code equals msg.what and passes msg.obj along. Every method that reads or
 * changes the list first locks on the list. One shared instance comes from getInstance, and
 * clearObservers discards it so the next call builds a fresh center.
 */
package com.bravidor.speedtestmaster.notification;

import com.bravidor.speedtestmaster.event.MessageDispatcher;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Observer;

/**
 * Delivers events through event/MessageDispatcher's Handler, so observers run later, on the
 * thread whose Looper was current when the dispatcher was built.
 */
public class NotificationCenter implements Handler.Callback {

    private static NotificationCenter instance = null;
    private ArrayList<NotificationItem> mNotificationQueue = null;
    private Handler mHandler = null;

    public NotificationCenter() {
        mNotificationQueue = new ArrayList<NotificationItem>();
        // Handler(Callback) binds to the Looper of the thread running the constructor, so
        // handleMessage and the observers it calls run on that thread.
        mHandler = new Handler(this);
    }

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    /**
     * No duplicate check: registering the same observer twice for one code adds two entries, and
     * it is then notified twice per event.
     */
    public void addObserver(int name, Observer observer) {
        synchronized (mNotificationQueue) {
            if (mNotificationQueue == null) {
                return;
            }
            NotificationItem notifyItem = new NotificationItem();
            notifyItem.name = name;
            notifyItem.observer = observer;
            CustomObservable observable = new CustomObservable();
            observable.addObserver(observer);
            notifyItem.observable = observable;
            mNotificationQueue.add(notifyItem);
        }
    }

    public void removeObserver(int name, Observer observer) {
        synchronized (mNotificationQueue) {
            if (mNotificationQueue == null) {
                return;
            }
            // The index advances only when nothing was removed, because a removal shifts the next
            // entry into slot i. This removes every matching entry, duplicates included.
            for (int i = 0; i < mNotificationQueue.size(); ) {
                NotificationItem notifyItem = mNotificationQueue.get(i);
                if (notifyItem.name == name && notifyItem.observer.equals(observer)) {
                    mNotificationQueue.remove(notifyItem);
                } else {
                    i++;
                }
            }
        }
    }

    public void clearObservers() {
        synchronized (mNotificationQueue) {
            if (mNotificationQueue == null) {
                return;
            }
            mNotificationQueue.clear();
            // Code holding the old reference keeps an emptied center, while the next getInstance
            // call creates a new one.
            instance = null;
        }
    }

    public void postNotification(int name) {
        postNotification(name, null);
    }

    public void postNotification(int name, Object obj) {
        synchronized (mNotificationQueue) {
            // Sent through event/MessageDispatcher, which hands each event to its observers and to this
            // center's, so both carry the same events.
            MessageDispatcher.getInstance().sendMessage(name, obj);
        }
    }

    public void postNotificationDelayed(int name, Object obj, long delayMillis) {
        synchronized (mNotificationQueue) {
            MessageDispatcher.getInstance().sendMessageDelayed(name, obj, delayMillis);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Registrations are notified in the order they were added. Returning false lets Handler go
        // on to its own handleMessage.
        synchronized (mNotificationQueue) {
            if (mNotificationQueue == null) {
                return false;
            }
            for (NotificationItem notifyItem : mNotificationQueue) {
                if (notifyItem.name == msg.what) {
                    // Observable.notifyObservers does nothing unless the changed flag is set, and
                    // it clears the flag afterwards, so the flag is set again before each
                    // delivery.
                    notifyItem.observable.setChanged();
                    notifyItem.observable.notifyObservers(msg.obj);
                }
            }
        }
        return false;
    }
}
