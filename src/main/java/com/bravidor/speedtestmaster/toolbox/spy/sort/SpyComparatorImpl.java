package com.bravidor.speedtestmaster.toolbox.spy.sort;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;

import java.util.Comparator;

/**
 * Orders the local device first, then devices with a name, then unnamed ones; null entries go
 * last.
 */
public class SpyComparatorImpl implements Comparator<DeviceInfo> {
    @Override
    public int compare(DeviceInfo o1, DeviceInfo o2) {
        // A null device always sorts after a non-null one.
        if (o1 == null) {
            return o2 == null ? 0 : 1;
        }
        if (o2 == null) {
            return -1;
        }
        boolean local1 = TextUtils.equals(NetworkUtil.getLocalIp(), o1.getIp());
        boolean local2 = TextUtils.equals(NetworkUtil.getLocalIp(), o2.getIp());
        // o1 is local ip, or neither is and only o2's name is empty, higher than o2
        if (local1 && !local2 || !local2 && TextUtils.isEmpty(o2.getDeviceName()) && !TextUtils.isEmpty(o1.getDeviceName())) {
            return -1;
        } else if (// o2 is local ip, or neither is and only o1's name is empty, lower than o2
                local2 && !local1 || !local1 && TextUtils.isEmpty(o1.getDeviceName()) && !TextUtils.isEmpty(o2.getDeviceName())) {
            return 1;
        }
        // Same rank: equal, so the stable sort keeps the discovery order.
        return 0;
    }
}
// 1、本机IP排序在前
//2、中间是已识别设备
//3、底部是未识别的设备
