/*
 * Sends every received broadcast, whatever its action, to one shared NetworkChangeSubject;
 * observers register on that subject through getSubject.
 */
package com.bravidor.speedtestmaster.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravidor.speedtestmaster.utils.LogUtil;

/**
 * SystemBroadcastReceiver 用来检测系统的广播事件</br>
 */
public class SystemBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so all receiver instances and all callers of getSubject share this subject and its
     * observer list.
     */
    private static NetworkChangeSubject subject = new NetworkChangeSubject();

    public static NetworkChangeSubject getSubject() {
        return subject;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("SystemBroadcastReceiver", "action name : " + intent.getAction());
        subject.notifyNetworkChange(context);

    }
}
