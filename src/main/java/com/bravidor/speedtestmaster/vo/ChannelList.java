/*
 * Keeps one shared list of Wi-Fi hotspots seen across scans, grouped by SSID. put matches a scan
 * result to an entry by its id, which is the SSID (or the BSSID when the SSID is empty) joined
 * with the frequency. A match has its signal levels shifted; a miss is added as a new entry, and a
 * lone entry with the same SSID then becomes a parent with two children. updateLast gives every
 * entry missing from a scan the -100.0f end level. delete then drops those entries and refreshes
 * each parent from its first remaining child.
 */
package com.bravidor.speedtestmaster.vo;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.toolbox.channel.type.ChannelViewType;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 频道信息列表
 */
public class ChannelList extends ArrayList<ChannelResult> {
    /**
     * Lazily created shared instance; reset() sets it back to null.
     */
    private static volatile ChannelList channelList;
    private static final String TAG = ChannelList.class.getSimpleName();

    /**
     * Copies a lone entry into a new CHILD entry so the original can become the parent; the child
     * list and checked flag are not copied, and the ScanResult is shared by reference.
     */
    private ChannelResult cloneParent(ChannelResult channelResult) {
        ChannelResult clone = new ChannelResult();
        clone.setSsid(channelResult.getSsid());
        clone.setFrequency(channelResult.getFrequency());
        clone.setStartLevel(channelResult.getStartLevel());
        clone.setEndLevel(channelResult.getEndLevel());
        clone.setPaintColor(channelResult.getPaintColor());
        clone.setScanResult(channelResult.getScanResult());
        clone.setViewType(ChannelViewType.CHILD);
        clone.setExpand(channelResult.isExpand());
        return clone;
    }


    /**
     * 合成子孩子节点和父节点
     *
     * @param channelResult 新检测到的热点
     */
    private void composeChannelGroup(ChannelResult channelResult) {
        // 遍历已有列表，查找是否存在相同 SSID 的热点
        for (ChannelResult temp : this) {
            // Grouping uses the SSID only, so the same SSID on two frequencies ends up in one
            // group, and hotspots with empty SSIDs compare equal and group together too.
            boolean sameSsid = TextUtils.equals(channelResult.getSsid(), temp.getSsid());
            if (!sameSsid)
                continue;

            // The clone becomes child 0 and the new hotspot child 1, so the parent's own fields
            // match child 0, which updateAliveChannel and delete rely on.
            if (temp.getViewType() == ChannelViewType.DINK) {
                // 原来的节点是Dink，调整为父节点和子节点
                // 拷贝父节点
                List<ChannelResult> childChannelResults = new ArrayList<>();
                ChannelResult childOfOriginalParent = cloneParent(temp);
                childChannelResults.add(childOfOriginalParent);
                // 子节点  ----》
                channelResult.setViewType(ChannelViewType.CHILD);
                childChannelResults.add(channelResult);
                // 原来的节点修改为父节点
                temp.setViewType(ChannelViewType.PARENT);
                temp.setChildList(childChannelResults);
                return;
            } else if (temp.getViewType() == ChannelViewType.PARENT) {
                // 子节点  ----》
                channelResult.setViewType(ChannelViewType.CHILD);
                // Appending leaves child 0, and so the parent's own state, unchanged.
                temp.getChildList().add(channelResult);
                return;
            }
        }

        // 列表中没有相同 SSID 的热点，作为独立节点
        channelResult.setViewType(ChannelViewType.DINK);
        // No top-level entry has this SSID, so the hotspot is appended as a new lone entry.
        add(channelResult);
    }


    /**
     * 获取wifi热点信息唯一标示
     */
    private String getId(ScanResult scanResult) {
        // Must build the same form as ChannelResult.getId, since matching compares the two: SSID
        // "Home" at frequency 2412 gives "Home2412".
        if (!TextUtils.isEmpty(scanResult.SSID)) {
            //ssid不为空，以ssid标示
            return scanResult.SSID.concat(String.valueOf(scanResult.frequency));
        } else {
            //ssid为空，以bssid标示
            return scanResult.BSSID.concat(String.valueOf(scanResult.frequency));
        }
    }


    public static ChannelList instance() {
        // Created on first use; after reset() the next call makes a new, empty list.
        if (channelList == null) {
            channelList = new ChannelList();
        }
        return channelList;
    }

    /**
     * 热点数据信息[热点名称:SSID]列表中是否存在指定的热点数据
     *
     * @param channelResult 热点数据信息
     * @param wifiList      已知wifi列表
     * @return 返回 true 表示 wifiList 中存在指定的 channelResult
     */
    private boolean isAlive(ChannelResult channelResult, List<ScanResult> wifiList) {
        if (channelResult == null)
            return false;
        // Any exception in the loop, such as from a null wifiList, is printed and counts as not
        // found, so updateLast then marks the entry disconnected.
        try {
            for (ScanResult result : wifiList) {
                if (result == null)
                    continue;

                String id = getId(result);
                // Ids are compared ignoring case, so "home2412" matches "Home2412".
                if (channelResult.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void modifyChannel(ChannelResult channelInList, ScanResult alive, int color) {
        // The previous end level becomes the start level, so the entry holds the last two
        // readings: end -60 with a new level of -55 gives start -60 and end -55.
        channelInList.setStartLevel(channelInList.getEndLevel());
        channelInList.setEndLevel(alive.level);
        channelInList.setFrequency(alive.frequency);
        channelInList.setScanResult(alive);
        if (channelInList.getPaintColor() == -101) {
            // 只修改那些没有设置颜色的 channel
            channelInList.setPaintColor(color);
        }
    }

    /**
     * 更新热点频道数据信息
     *
     * @param scanResult 本次扫描的热点WIFI，为空则返回false
     * @return 更新完成, 返回true， 否则返回false
     */
    private boolean updateAliveChannel(ScanResult scanResult, int color) {
        // Returning false makes put treat the hotspot as new.
        if (scanResult == null || CollectionUtils.isEmpty(this))
            return false;

        String id = getId(scanResult);
        for (int i = 0; i < size(); i++) {
            ChannelResult channelResult = get(i);
            if (channelResult == null)
                continue;

            // Only PARENT and DINK entries are searched; any other view type is passed over.
            switch (channelResult.getViewType()) {
                case PARENT:
                    List<ChannelResult> childList = channelResult.getChildList();
                    if (CollectionUtils.isEmpty(childList))
                        break;

                    for (int j = 0; j < childList.size(); j++) {
                        ChannelResult child = childList.get(j);
                        // The first child with the same id wins, so one scan result updates at
                        // most one child.
                        boolean isAlive = id.equalsIgnoreCase(child.getId());
                        if (!isAlive)
                            continue;

                        if (j == 0) {
                            // 如果在子列表中，找到第一个。则负责刷新父节点状态
                            modifyChannel(channelResult, scanResult, color);
                        }
                        modifyChannel(child, scanResult, color);
                        return true;
                    }
                    break;
                case DINK:
                    // This continue moves on to the next list entry, not just out of the switch.
                    if (!id.equalsIgnoreCase(channelResult.getId()))
                        continue;
                    modifyChannel(channelResult, scanResult, color);
                    return true;
            }
        }
        return false;
    }


    /**
     * 删除已经断开的热点，即{@link ChannelResult#endLevel}为低电平[-100.0f]的热点。
     */
    public void delete() {
        // Removing through the iterators lets entries and children be dropped during the loop
        // without ConcurrentModificationException.
        Iterator<ChannelResult> iterator = iterator();
        while (iterator.hasNext()) {
            ChannelResult result = iterator.next();
            if (result == null)
                continue;
            switch (result.getViewType()) {
                case PARENT:
                    if (!CollectionUtils.isEmpty(result.getChildList())) {
                        // 1、如果子节点已经断开，则将其删除
                        Iterator<ChannelResult> childIterator = result.getChildList().iterator();
                        while (childIterator.hasNext()) {
                            ChannelResult child = childIterator.next();
                            // An exact comparison works because updateLast writes this same
                            // -100.0f literal.
                            if (child.getEndLevel() == -100.0f) {
                                LogUtil.d(TAG, "Delete child:" + child.getSsid());
                                childIterator.remove();
                            }
                        }
                    }
                    if (CollectionUtils.isEmpty(result.getChildList())) {
                        // 2、如果已经没有子节点，则将父节点删除
                        iterator.remove();
                    } else {
                        // 3、使用子节点的状态刷新父节点状态
                        ChannelResult newParent = result.getChildList().get(0);
                        // Only data fields are copied; the parent keeps its view type, expand
                        // state and child list.
                        result.setSsid(newParent.getSsid());
                        result.setFrequency(newParent.getFrequency());
                        result.setStartLevel(newParent.getStartLevel());
                        result.setEndLevel(newParent.getEndLevel());
                        result.setPaintColor(newParent.getPaintColor());
                        result.setScanResult(newParent.getScanResult());
                    }
                    break;
                case DINK:
                    //	4、独立节点，如果该节点的最后的值为 -100.0f，表示已经断开，将其删除
                    if (result.getEndLevel() == -100.0f) {
                        LogUtil.d(TAG, "Delete dink:" + result.getSsid());
                        iterator.remove();
                    }
                    break;
            }
        }
    }


    /**
     * 将数据放入列表中，如果已经有记录，则更新该记录
     *
     * @param scanResult 刷新当前频道在列表中的信号数据
     * @param color      颜色值
     */
    public void put(ScanResult scanResult, int color) {
        // An entry with the same id is updated in place; only a miss builds a new entry.
        boolean update = updateAliveChannel(scanResult, color);
        if (update)
            return;

        // 表示是个新的检测到的热点
        ChannelResult channelResult = new ChannelResult();
        channelResult.setSsid(scanResult.SSID);
        // A new hotspot's levels run from -90.0f to its scanned level, for example -90 to -62.
        channelResult.setStartLevel(-90.0f);
        channelResult.setEndLevel(scanResult.level);
        channelResult.setFrequency(scanResult.frequency);
        channelResult.setScanResult(scanResult);
        // A fresh ChannelResult starts at -101, so a new entry takes the given color here.
        if (channelResult.getPaintColor() == -101) {
            // 表示没有被设置
            channelResult.setPaintColor(color);
        }
        // The entry either joins a group with the same SSID, turns a lone entry into a group, or
        // is added alone.
        composeChannelGroup(channelResult);
    }

    public void reset() {
        // Empties the shared list and drops the reference, so instance() builds a new one.
        channelList.clear();
        channelList = null;
    }

    /**
     * 对于轮询周期中没有数据的Wi-Fi，将结束的信号强度更新为-100.0f
     *
     * @param wifiList 实时Wi-Fi信号
     */
    public void updateLast(List<ScanResult> wifiList) {
        // Parents are not checked themselves, only their children; delete later removes a parent
        // or refreshes it from those children.
        for (ChannelResult channelResult : this) {
            if (channelResult == null)
                continue;

            switch (channelResult.getViewType()) {
                case PARENT:
                    List<ChannelResult> childList = channelResult.getChildList();
                    if (CollectionUtils.isEmpty(childList))
                        break;

                    for (ChannelResult child : childList) {
                        updateLast(child, wifiList);
                    }
                    break;
                // Covers DINK and any other view type.
                default:
                    updateLast(channelResult, wifiList);
                    break;
            }
        }
    }


    private void updateLast(ChannelResult channelResult, List<ScanResult> wifiList) {
        boolean living = isAlive(channelResult, wifiList);
        if (living)
            return;

        // -100.0f is the marker delete looks for.
        channelResult.setEndLevel(-100.0f);
    }
}
