package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import android.os.Handler;
import android.os.Message;

import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;

/**
 * UI消息控制
 */
public class UiHandler extends Handler {

    private static final String TAG = "UiHandler";
    private OnDetectResultListener listener;

    public UiHandler(OnDetectResultListener listener) {
        this.listener = listener;

    }

    @Override
    public void handleMessage(Message msg) {

        // With no listener, every message is dropped.
        if (listener == null) {
            LogUtil.d(TAG, "listener == null");
            return;
        }

        // 1 is a device, 2 is progress with an Integer percent in obj, 3 is finished. Other codes
        // are ignored.
        switch (msg.what) {
            case 1:
                LogUtil.d(TAG, "scan one");
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                if (deviceInfo != null) {
                    listener.post(deviceInfo);
                }
                break;
            case 2:
                LogUtil.d(TAG, "progress");
                // obj must be the boxed int set by DispatcherHandler; anything else throws here.
                int progress = (int) msg.obj;
                listener.progress(progress);
                break;
            case 3:
                LogUtil.d(TAG, "scan done");
                listener.finish();
                break;
        }
    }

}
