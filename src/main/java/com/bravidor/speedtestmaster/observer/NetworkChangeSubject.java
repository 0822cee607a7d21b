/*
 * Throttles network-change events and hands the current network type to Observable observers. Each
 * call reads the last handled time from shared preferences under "start_time". If enough time has
 * passed, the call stores the new time and queues a task on TaskExecutor. That task waits, reads
 * the network type through NetworkOperate and notifies observers with it. The timestamp is
 * persisted, so the throttle applies across instances and not just within one object.
 */
package com.bravidor.speedtestmaster.observer;

import android.content.Context;

import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.util.Observable;

public class NetworkChangeSubject extends Observable {

    /**
     * Compared with a strict greater-than, so a gap of exactly 2000 ms is still ignored.
     */
    private final int minIntervalMs = 2000;

    public NetworkChangeSubject() {
    }

    /**
     * Ignores changes that come within 2 s of the last handled one; otherwise waits 2 s,
     * reads the network type and passes it to the observers.
     */
    public void notifyNetworkChange(final Context context) {
        long now = System.currentTimeMillis();
        long lastTime = SharedPreferenceUtil.getLongParam(context, "start_time");
        long interval = now - lastTime;
        LogUtil.d("NetwordChangeSubject", "time interval : " + (double) (interval) / 1000 + "s");
        if (interval > minIntervalMs) {
            // Saved before the delayed task runs, so a second event that arrives during the 2 s
            // wait is also dropped.
            SharedPreferenceUtil.saveLongParam(context, "start_time", now);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    NetworkOperate operate = new NetworkOperate(context);
                    int networkType = operate.getNetworkType();
                    // Observable sends nothing unless setChanged is called first; observers are
                    // called on the executor thread, not on the caller's thread.
                    setChanged();
                    notifyObservers(networkType);
                }
            });
        }
        LogUtil.d("NetwordChangeSubject", "countObservers:" + countObservers());
    }
}
