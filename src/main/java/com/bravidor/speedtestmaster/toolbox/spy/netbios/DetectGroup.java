/*
 * Reads the kernel ARP table on its own thread and registers each host that the shared
 * DispatcherHandler does not yet know. It then starts one DetectTask per newly registered entry to
 * probe that host. The local device is registered first, from NetworkUtil and Build values. The
 * handler's list is the store shared across groups, so a later group only takes hosts the earlier
 * ones missed. stop() halts tasks under the same lock that furtherDetect holds while creating
 * them, then interrupts the reading thread.
 */
package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import android.os.Build;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 组扫描类
 */
public class DetectGroup implements Runnable{

    private static final String TAG = "DetectGroup";

    private List<DeviceInfo> deviceInfos = new ArrayList<>();
    private DetectTask[] tasks = null;
    private DispatcherHandler dispatcherHandler;
    private Thread thread;

    public DetectGroup(DispatcherHandler dispatcherHandler) {
        this.dispatcherHandler = dispatcherHandler;
    }

    @Override
    public void run() {
        try {
            //第一步：读取arp表，获取已知的设备信息
            //第二步：只对未知的ip和mac进行进一步的操作
            getDeviceInfos();
            // Counted as one step of progress, so the scan is done only after every group has
            // registered its entries.
            dispatcherHandler.sendEmptyMessage(Constant.MSG.PROGRESS);
            // Thread.interrupted clears the flag. A group stopped while reading the table, or one
            // that found nothing new, starts no tasks.
            if (CollectionUtils.isEmpty(deviceInfos) || Thread.interrupted()) return;
            furtherDetect();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 进一步扫描.
     */
    private synchronized void furtherDetect() {
        // The list holds only entries this group added, so its tasks never repeat hosts registered
        // by another group.
        int num = deviceInfos.size();
        LogUtil.d(TAG, "task num = " + num);
        tasks = new DetectTask[num];
        for (int i = 0; i < num; i++) {
            DetectTask task = new DetectTask();
            if (tasks != null) {
                task.start(deviceInfos.get(i), dispatcherHandler);
                tasks[i] = task;
            }
        }
    }

    /**
     * 读取arp表获取局域网内设备信息，信息包括Ip和Mac.
     */
    private void getDeviceInfos() {
        // The local device goes first, unless an earlier group has already registered it.
        DeviceInfo deviceInfo = getMyDeviceInfo();
        if (dispatcherHandler.getIndex(deviceInfo) == -1) {
            deviceInfos.add(deviceInfo);
            dispatcherHandler.addDeviceInfo(deviceInfo);
        }

        // Each data line starts with the IP followed by a space, and holds the hardware address in
        // colon form.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            bufferedReader.readLine(); //跳过第一行
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String ip = line.substring(0, line.indexOf(" "));
                // A match needs at least one colon-separated pair, so the dotted IP field cannot
                // match and the first hit is the hardware address.
                Pattern pattern = Pattern.compile("((([0-9,A-F,a-f]{1,2}:){1,5})[0-9,A-F,a-f]{1,2})");
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    String mac = matcher.group(1);
                    // Skips all-zero hardware addresses, which the table shows for entries that
                    // never resolved.
                    if (!mac.equals("00:00:00:00:00:00")) {
                        // Upper-cased with a fixed locale so that the same host, read by another
                        // group, matches in equals.
                        deviceInfo = new DeviceInfo(ip, mac.toUpperCase(Locale.US));
                        LogUtil.d(TAG, "deviceInfo = " + deviceInfo.toString());
                        int deviceIndex = dispatcherHandler.getIndex(deviceInfo);
                        if (deviceIndex == -1) {
                            deviceInfos.add(deviceInfo);
                            dispatcherHandler.addDeviceInfo(deviceInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成连接到wifi的手机信息.
     *
     * @return DeviceInfo
     */
    private DeviceInfo getMyDeviceInfo() {
        String ip = NetworkUtil.getLocalIp();
        String mac = NetworkUtil.getLocalMac();
        DeviceInfo deviceInfo = new DeviceInfo(ip, mac);
        deviceInfo.setManufacture(Build.MANUFACTURER);
        deviceInfo.setDeviceName(Build.MODEL);
        return deviceInfo;
    }

    /**
     * Reading runs on a new thread, so start returns at once and the PROGRESS message arrives
     * later.
     */
    public void start() {
        thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * 停止扫描.
     */
    public void stop() {

        if (!CollectionUtils.isEmpty(deviceInfos)) {
            synchronized (this) {
                if (tasks != null) {
                    for (int i = 0; i < tasks.length; i++) {
                        if (tasks[i] != null) {
                            tasks[i].stop();
                        }
                    }
                    tasks = null;
                }
            }
        }

        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
