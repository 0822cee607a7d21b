/*
 * Runs one connectivity check. It picks a random configured target when none was given, lets
 * ConnectivityTask send up to three HTTP probes, and passes the first successful response time to
 * the listener. A STOP_PROBE notification sets a volatile flag and disconnects the task's open
 * connection, so a stop from another thread takes effect both before and during a probe. When no
 * probe succeeds, the listener is not called at all.
 */
package com.bravidor.speedtestmaster.core.connectivity;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.core.ResourceUtil;
import com.bravidor.speedtestmaster.model.ConnectivityItem;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;

import java.util.List;

public class ConnectivityRunnable implements Runnable {
    private static final int RETRY_COUNT =3;
    private ConnectivityItem item;
    private ConnectivityTask task;
    private volatile boolean isStopProbe;
    private OnConnectivityListener listener;
    private static final String TAG = ConnectivityRunnable.class.getSimpleName();

    public ConnectivityRunnable(ConnectivityTask task, ConnectivityItem item, OnConnectivityListener listener) {
        this.task = task;
        this.item = item;
        this.listener = listener;
        NotificationCenter.getInstance().addObserver(EventType.STOP_PROBE, (o, arg) -> {
            isStopProbe = true;
            if (task != null) {
                task.disconnect();
            }
        });
    }

    @Override
    public void run() {
        if (isStopProbe) {
            LogUtil.d(TAG, "runnable has stopped");
            return;
        }

        if (item == null) {
            List<ConnectivityItem> connectivityItems = ResourceUtil.getConnectivityDetects();
            if (!CollectionUtils.isEmpty(connectivityItems)) {
                // If the configured list is empty, item stays null; sendHttpProbe then catches the
                // failure and returns a status-599 result, so every attempt fails.
                int index = RandomUtil.getRandom(0, connectivityItems.size() - 1);
                item = connectivityItems.get(index);
            }
        }

        CaptivePortalProbeResult result = testConnectivity();
        if (result != null && result.isSuccessful()) {
            listener.onCompletion(result.getResponseTime());
        }
    }




    private CaptivePortalProbeResult testConnectivity() {
        // A failed or throwing attempt moves on to the next one, and the stop flag is checked
        // before every attempt.
        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                if (isStopProbe) {
                    LogUtil.d(TAG, "runnable has stopped");
                    return null;
                }
                CaptivePortalProbeResult result = task.sendHttpProbe(item);
                if (result != null && result.isSuccessful()) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
