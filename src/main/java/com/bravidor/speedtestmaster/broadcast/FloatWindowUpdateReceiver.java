/*
 * Reacts to each broadcast by reading the stored float-window switch and posting one window action
 * to a Handler: hide when the switch is off, show when no window is showing, refresh otherwise.
 * The Handler is created in the constructor, so it is bound to the looper of the thread that
 * builds the receiver, and the posted work runs there after onReceive returns.
 */
package com.bravidor.speedtestmaster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.view.FloatWindowManager;

public class FloatWindowUpdateReceiver extends BroadcastReceiver {
    private String tag = FloatWindowUpdateReceiver.class.getSimpleName();
    private String label= "";
    private Handler handler;
    private Context lastContext;
    public FloatWindowUpdateReceiver() {
        handler = new Handler();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        lastContext = context;
        boolean floatEnabled = SpeedTestApplication.loadFloatWindowStatus(context, "float");

        if (!floatEnabled) {
            // The context parameter is final so each posted Runnable uses the context from this
            // call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(tag, "manual Close float window");
                    FloatWindowManager.hide(context);
                }
            });
        } else {
            if (!FloatWindowManager.isShowing()) {
                Log.v(tag, "FloatWindow:onCreate");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.show(context);
                    }
                });

            } else if (FloatWindowManager.isShowing()) {
                // Only reached when the window is already showing, so a refresh replaces a second
                // show.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.refresh();
                    }
                });
            }
        }

    }
}
