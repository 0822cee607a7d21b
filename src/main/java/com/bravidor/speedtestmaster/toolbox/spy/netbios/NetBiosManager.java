/*
 * Starts and stops a scan. startDetect creates a Dispatcher thread, gets its DispatcherHandler and
 * sends START; stopDetect sends STOP and quits that thread.
 */
package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import android.content.Context;
import android.os.Message;

import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;

/**
 * 局域网扫描操作类
 */
public class NetBiosManager {

    private Dispatcher dispatcher;
    private DispatcherHandler dispatcherHandler;

    public void startDetect(Context context, OnDetectResultListener listener) {
        dispatcher = new Dispatcher("DeviceScanThread", DispatcherHandler.class);
        dispatcher.start();
        dispatcher.isReady();

        // Built through Handler's default constructor on the calling thread, so listener callbacks
        // run on that thread, which must have a Looper.
        UiHandler uiHandler = new UiHandler(listener);
        dispatcherHandler = (DispatcherHandler) dispatcher.getLooperHandler();
        // Targets are filled on this thread before the START message starts the scan on the
        // dispatcher thread.
        dispatcherHandler.init(context, uiHandler);
        Message message = dispatcherHandler.obtainMessage(Constant.MSG.START);
        dispatcherHandler.sendMessage(message);

    }

    public void stopDetect() {
        if (dispatcherHandler != null) {
            Message message = dispatcherHandler.obtainMessage(Constant.MSG.STOP);
            dispatcherHandler.sendMessage(message);
        }
        // STOP is queued before the quit, and a later startDetect builds a fresh thread and
        // handler.
        if (dispatcher != null) {
            dispatcher.quit();
            dispatcher = null;
        }
    }

}
