/*
 * Probes one registered host on its own thread. The local device is forwarded as is; any other
 * host is checked for reachability, then given a vendor from its hardware address and a name from
 * a NetBIOS query. Found hosts go to the DispatcherHandler as DETECT_ONE. Each run ends with one
 * PROGRESS message whether or not the host answered, which lets the handler's count reach its
 * total. stop() clears the thread field, and both post methods compare that field with the running
 * thread, so a stopped task sends nothing more.
 */
package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import android.os.Message;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.wifidetect.netbios.NetbiosProbe;
import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;

/**
 * 单个扫描类
 */
public class DetectTask {

    private static final String TAG = "DetectTask";

    private DeviceInfo deviceInfo;
    /**
     * Volatile so that a stop on another thread is seen by the probing thread before its next
     * post.
     */
    private volatile Thread thread;
    private DeviceDetectRunnable deviceDetectRunnable = new DeviceDetectRunnable();
    private DispatcherHandler dispatcherHandler;

    private class DeviceDetectRunnable implements Runnable {

        @Override
        public void run() {
            String mac = NetworkUtil.getLocalMac();
            //对自己手机的ip不做更多操作
            if (mac.equalsIgnoreCase(deviceInfo.getMac())) {
                //展示信息
                postInfo();
            } else {
                //先用ping确定ip是否可达，不通再探测端口
                if (NetworkUtil.isPingOk(deviceInfo.getIp()) || NetworkUtil.isAnyPortOk(deviceInfo.getIp())) {
                    //先获取厂家
                    String manufacture = parseHostInfo(deviceInfo.getMac());
                    // A lookup with no result leaves the field as it was, which is null for an ARP
                    // entry.
                    if (!TextUtils.isEmpty(manufacture)) {
                        deviceInfo.setManufacture(manufacture);
                    }
                    //再获取设备名
                    try {
                        // A failure here only loses the name; the host is still posted below with
                        // whatever vendor it got.
                        NetbiosProbe netBios = new NetbiosProbe(deviceInfo.getIp());
                        String deviceName = netBios.queryName();
                        LogUtil.d(TAG, "device name = " + deviceName);
                        if (!TextUtils.isEmpty(deviceName)) {
                            deviceInfo.setDeviceName(deviceName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //展示信息
                    postInfo();
                }
            }

            //更新进度
            postProgress();
        }
    }

    /**
     * DETECT_ONE and PROGRESS match the DispatcherHandler cases that forward devices and count
     * finished tasks.
     */
    private void postInfo() {
        if (dispatcherHandler != null && thread == Thread.currentThread()) {
            Message message = dispatcherHandler.obtainMessage(Constant.MSG.DETECT_ONE, deviceInfo);
            dispatcherHandler.sendMessage(message);
        }
    }

    private void postProgress() {
        if (dispatcherHandler != null && thread == Thread.currentThread()) {
            Message message = dispatcherHandler.obtainMessage(Constant.MSG.PROGRESS);
            dispatcherHandler.sendMessage(message);
            LogUtil.d(TAG, "progress a:");
        }
    }

    /**
     * 解析主机信息.
     *
     * @param macaddress mac地址
     * @return 主机信息
     */
    private String parseHostInfo(String macaddress) {
        return Manufacture.getInstance().getManufacture(macaddress, SpeedTestApplication.getInstance().getApplicationContext());
    }

    /**
     * The fields are set before the thread starts, so the runnable reads them already set.
     */
    public void start(DeviceInfo deviceInfo, DispatcherHandler dispatcherHandler) {
        this.deviceInfo = deviceInfo;
        this.dispatcherHandler = dispatcherHandler;
        try {
            thread = new Thread(deviceDetectRunnable);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field makes the later posts of a still-running probe drop their messages.
     */
    public void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
