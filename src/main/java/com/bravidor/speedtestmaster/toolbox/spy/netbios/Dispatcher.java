package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A named worker thread whose messages go to a handler of the given class, made on the thread's
 * looper once it runs.
 */
public class Dispatcher {
    private final HandlerThread thread;
    private final Class<? extends Handler> handlerClass;
    private Handler handler;

    public Dispatcher(String threadName, Class<? extends Handler> handlerClass) {
        this.thread = new HandlerThread(threadName);
        this.handlerClass = handlerClass;
    }

    public void start() {
        thread.start();
    }

    /**
     * Waits for the thread's looper and makes the handler on it; false when the thread ended.
     */
    public synchronized boolean isReady() {
        if (handler == null) {
            Looper looper = thread.getLooper();
            if (looper == null) {
                return false;
            }
            try {
                handler = handlerClass.getConstructor(Looper.class).newInstance(looper);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    public Handler getLooperHandler() {
        isReady();
        return handler;
    }

    public void quit() {
        thread.quitSafely();
    }
}
