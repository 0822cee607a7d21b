/*
 * Delivers scan events from DispatcherHandler to an OnDetectResultListener, on the thread whose
 * Looper this handler was created on. A null listener drops all messages.
 */
package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import android.os.Handler;
import android.os.Message;

import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;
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

        if (listener == null) {
            LogUtil.d(TAG, "listener == null");
            return;
        }

        // DETECT_ONE is a device, PROGRESS is progress with an Integer percent in obj, DETECT_DONE
        // is finished. Other codes are ignored.
        switch (msg.what) {
            case Constant.MSG.DETECT_ONE:
                LogUtil.d(TAG, "scan one");
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                if (deviceInfo != null) {
                    listener.post(deviceInfo);
                }
                break;
            case Constant.MSG.PROGRESS:
                LogUtil.d(TAG, "progress");
                // Unboxes the Integer percent that DispatcherHandler puts in obj; it lies between
                // 0 and 99, since it is sent only while count is below the total.
                int progress = (int) msg.obj;
                listener.progress(progress);
                break;
            case Constant.MSG.DETECT_DONE:
                LogUtil.d(TAG, "scan done");
                // Fires once, when DispatcherHandler's count meets its total.
                listener.finish();
                break;
        }
    }

}
