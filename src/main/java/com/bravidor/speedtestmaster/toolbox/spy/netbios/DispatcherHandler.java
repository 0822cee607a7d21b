/*
 * Runs the scan on its own looper thread. START sends a NetBIOS query to every other address in
 * the local subnet and schedules three DetectGroup runs. STOP cancels pending runs and stops the
 * groups already started. DETECT_ONE and PROGRESS from groups and tasks become UiHandler messages.
 * The handler owns the list of registered entries, which the groups share to avoid repeats, and
 * the count of finished steps. init must run before START, because the target list it builds is
 * what the queries go to.
 */
package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.wifidetect.netbios.NetbiosProbe;
import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息中心(扫描控制)
 */
public class DispatcherHandler extends Handler {

    private static final String TAG = "DispatcherHandler";
    private List<String> ips = new ArrayList<>();
    private UiHandler uiHandler;
    private DetectGroup[] detectGroups = null;
    /**
     * Synchronized because several group threads add to it and search it at the same time.
     */
    private List<DeviceInfo> deviceInfos = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    private int count;


    public DispatcherHandler(Looper looper) {
        super(looper);
    }

    /**
     * Both the own and the gateway addresses must be known; otherwise the target list keeps its
     * earlier content, which is empty on first use.
     */
    public void init(Context context, UiHandler uiHandler) {
        this.uiHandler = uiHandler;
        String ip = NetworkUtil.getLocalIp();
        String gateWayIp = NetworkUtil.getGateWayIp();
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(gateWayIp)) {
            ips.clear();
            String prefix = ip.substring(0, ip.lastIndexOf(".") + 1);
            for (int i = 1; i < 255; i++) {
                ips.add(prefix + i);
            }
            ips.remove(ip);
            ips.remove(gateWayIp);
        }
    }

    @Override
    public void handleMessage(Message msg) {

        // Codes: START, STOP, DETECT_ONE for a device found, PROGRESS for one task finished. All
        // run on this handler's looper.
        switch (msg.what) {
            case Constant.MSG.START: //开始扫描

                LogUtil.d(TAG, "start scan");
                sendQueryPacket();
                groupProcessing();
                break;
            case Constant.MSG.STOP: //停止扫描

                LogUtil.d(TAG, "stop scan");
                stop();
                break;
            case Constant.MSG.DETECT_ONE: //发布设备消息

                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                if (deviceInfo != null && uiHandler != null) {
                    Message message = uiHandler.obtainMessage(Constant.MSG.DETECT_ONE, deviceInfo);
                    uiHandler.sendMessage(message);
                }

                break;
            case Constant.MSG.PROGRESS: //更新扫描进度


                LogUtil.d(TAG, "scan progress");

                if (uiHandler != null) {
                    // count rises by one per finished task and per group that has registered its
                    // entries; amount is every entry registered so far plus the groups. For
                    // example, count 3 of 12 gives 25 percent. Equal counts, reached only once
                    // every group has registered, send DETECT_DONE.
                    count++;
                    LogUtil.d(TAG, "count: " + count);
                    // The total is read anew on each message, since groups may still be adding
                    // entries; with 9 entries and 3 groups, count 6 of 12 gives 50 percent.
                    int amount = deviceInfos.size() + detectGroups.length;
                    Message message = null;
                    if (count < amount) {
                        float progress = (float) count / amount * 100;
                        message = uiHandler.obtainMessage(Constant.MSG.PROGRESS);
                        message.obj = (int) progress;
                    } else if (count == amount) {
                        //完成
                        message = uiHandler.obtainMessage(Constant.MSG.DETECT_DONE);
                    }
                    uiHandler.sendMessage(message);
                }

                LogUtil.d(TAG, "progress b:");

                break;
        }

    }

    /**
     * Sending to each target makes the system resolve its hardware address, so hosts that answer
     * ARP show up in /proc/net/arp for the groups to read.
     */
    private synchronized void sendQueryPacket() {
        NetbiosProbe netBios = null;
        try {
            netBios = new NetbiosProbe();
            for (int i = 0; i < ips.size(); i++) {
                netBios.setHost(ips.get(i));
                netBios.setPort(Constant.NETBIOS_PORT);
                netBios.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (netBios != null) {
                netBios.close();
            }
        }
    }

    /**
     * 组扫描.
     */
    private void groupProcessing() {
        // Resets shared state so that a repeated START counts from zero with no entries from the
        // last scan.
        deviceInfos.clear();
        count = 0;
        detectGroups = new DetectGroup[3];
        // One Trigger instance is posted three times; its index advances on each run, so the runs
        // fill slots 0, 1 and 2 in the order of their delays.
        Trigger trigger = new Trigger();
        for (int i = 0; i < 3; i++) {
            detectGroups[i] = null;
            switch (i) {
                case 0:
                    postDelayed(trigger, 500);
                    break;
                case 1:
                    postDelayed(trigger, 1000);
                    break;
                case 2:
                    // A second round of queries is sent at once, giving hosts that were slow to
                    // answer until the 3000 ms run to appear in the table.
                    sendQueryPacket();
                    postDelayed(trigger, 3000);
                    break;
            }
        }
    }

    /**
     * 触发组扫描
     */
    private class Trigger implements Runnable {

        private DetectGroup detectGroup;
        private int index;

        @Override
        public void run() {

            synchronized (this) {
                // Runs on the looper thread, so all three groups are created and started from
                // there, while their reading happens on their own threads.
                detectGroup = new DetectGroup(DispatcherHandler.this);
                if (detectGroups.length > index) {
                    detectGroup.start();
                    detectGroups[index] = detectGroup;
                    index++;
                }
            }

        }
    }

    /**
     * Uses DeviceInfo.equals, so a match needs the same ip and mac.
     */
    public int getIndex(DeviceInfo deviceInfo) {
        if (!CollectionUtils.isEmpty(deviceInfos)) {
            return deviceInfos.indexOf(deviceInfo);
        }
        return -1;
    }

    public void addDeviceInfo(DeviceInfo deviceInfo) {
        deviceInfos.add(deviceInfo);
    }

    /**
     * Groups whose trigger has not fired yet are still null and are skipped; their pending
     * triggers are dropped.
     */
    private void stop() {
        // Clears pending Trigger runs along with any queued DETECT_ONE and PROGRESS messages.
        removeCallbacksAndMessages(null);
        synchronized (this) {
            if (detectGroups != null) {
                for (int i = 0; i < detectGroups.length; i++) {
                    if (detectGroups[i] != null) {
                        detectGroups[i].stop();
                    }
                }
            }
        }
    }

}
