/*
 * Routes integer-keyed events to java.util.Observer instances through an Android Handler, so each
 * send is delivered later on the thread whose Looper that Handler uses. register gives every
 * observer its own ChangeNotifier. handleMessage marks each matching notifier changed and passes
 * it the message object, then hands the message on to NotificationCenter. Every access to the list
 * is made while holding the observers lock.
 */
package com.bravidor.speedtestmaster.event;

import com.bravidor.speedtestmaster.notification.NotificationCenter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Observer;

public class MessageDispatcher implements Handler.Callback {

    private static MessageDispatcher instance;
    private ArrayList<ObserverEntry> observers;
    private Handler handler;

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public MessageDispatcher() {
        observers = new ArrayList<>();
        // Handler(Callback) binds to the current thread's Looper, so the first getInstance call
        // has to run on a thread that has one.
        handler = new Handler(this);
    }

    public void register(int what, Observer observer) {
        synchronized (observers) {
            if (observers == null)
                return;

            ObserverEntry entry = new ObserverEntry();
            entry.what = what;
            entry.observer = observer;
            // Registering the same observer twice for one code adds two entries, so it is notified
            // twice per message.
            ChangeNotifier notifier = new ChangeNotifier();
            notifier.addObserver(observer);
            entry.notifier = notifier;
            observers.add(entry);
        }
    }

    public void clear() {
        synchronized (observers) {
            if (observers == null) {
                return;
            }
            observers.clear();
            // Also drops the singleton, so the next getInstance builds a new dispatcher with a new
            // Handler; messages already queued still go to this one.
            instance = null;
        }
    }

    public void send(int what) {
        sendMessage(what, null);
    }

    public void sendMessage(int what, Object o) {
        synchronized (observers) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = o;
            handler.sendMessage(msg);
        }
    }

    public void sendMessageDelayed(int what, Object o, long delay) {
        synchronized (observers) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = o;
            handler.sendMessageDelayed(msg, delay);
        }
    }

    public void unregister(int what, Observer observer) {
        synchronized (observers) {
            if (observers == null)
                return;

            int i = 0;
            while (i < observers.size()) {
                ObserverEntry entry = observers.get(i);
                if (entry.what == what && entry.observer.equals(observer)) {
                    observers.remove(entry);
                    // Skips i++ after a removal because the next entry has shifted into index i,
                    // so every matching duplicate is removed.
                    continue;
                }
                i++;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (observers) {
            if (observers == null) {
                return false;
            }

            for (ObserverEntry entry : observers) {
                if (entry.what == msg.what) {
                    // notifyObservers does nothing unless the changed flag is set, and it clears
                    // the flag afterwards, so the flag is set again for each message.
                    entry.notifier.setChanged();
                    entry.notifier.notifyObservers(msg.obj);
                }
            }
            // notification/NotificationCenter's observers get the same events.
            NotificationCenter.getInstance().handleMessage(msg);
            return false;
        }
    }
}
