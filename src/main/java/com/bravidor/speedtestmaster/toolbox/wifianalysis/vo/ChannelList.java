/*
 * Keeps one shared list of Wi-Fi rows built from repeated scans, grouping access points that share
 * an SSID. Each put either refreshes a row whose id (SSID, or BSSID when there is no SSID, joined
 * with the frequency) matches, or adds a new row. A new row is either a standalone DINK row or a
 * CHILD inside a PARENT row that mirrors its first child. After a scan, updateLast sets rows
 * missing from the results to -100, and delete then removes them, drops empty groups and recopies
 * each header from its new first child.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.vo;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.ViewType;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelList extends ArrayList<ChannelResult> {

    private static final String TAG = ChannelList.class.getSimpleName();

    /**
     * Shared instance; it is null until instance() is first called and again after reset().
     */
    private static volatile ChannelList channelList = null;

    /**
     * Creates the list on first use and returns that same object until reset().
     */
    public static ChannelList instance() {
        if (channelList == null) {
            channelList = new ChannelList();
        }

        return channelList;
    }


    /**
     * Example: SSID Home at 2412 MHz and level -50 first makes a row from -90 to -50. A later scan
     * at -45 refreshes that row to run from -50 to -45 and adds no new row.
     */
    public void put(ScanResult result, int color) {
        boolean isAlive = updateAliveChannel(result, color);

        if (!isAlive) {
            ChannelResult channelResult = new ChannelResult();
            channelResult.setSsid(result.SSID);
            channelResult.setStartLevel(-90);
            channelResult.setEndLevel(result.level);
            channelResult.setFrequency(result.frequency);
            channelResult.setScanResult(result);

            // The color is applied only while the row's paint color reads -101, so an assigned
            // color is kept.
            if (channelResult.getPaintColor() == -101) {
                channelResult.setPaintColor(color);
            }

            composeChannelGroup(channelResult);
        }
    }

    /**
     * 如果名称相同,则放在一个分组里面
     *
     * @param channelResult
     */
    private void composeChannelGroup(ChannelResult channelResult) {

        // Only top-level rows are searched, and TextUtils.equals also treats two null SSIDs as
        // equal.
        for (ChannelResult result : this) {
            if (TextUtils.equals(channelResult.getSsid(), result.getSsid())) {

                // A standalone row with the same SSID becomes a group: a copy of it is the first
                // child and the new row the second, while the original object stays in place as
                // the PARENT header.
                if (result.getViewType() == ViewType.DINK) {

                    List<ChannelResult> childList = new ArrayList<>();
                    ChannelResult child = cloneParent(result);

                    childList.add(child);

                    channelResult.setViewType(ViewType.CHILD);
                    childList.add(channelResult);

                    result.setViewType(ViewType.PARENT);
                    result.setChildList(childList);

                    return;
                } else if (result.getViewType() == ViewType.PARENT) {
                    channelResult.setViewType(ViewType.CHILD);
                    result.getChildList().add(channelResult);
                    return;
                }
            }
        }

        // No top-level row shares the SSID, so the row is appended as a standalone DINK row.
        channelResult.setViewType(ViewType.DINK);
        add(channelResult);
    }

    /**
     * 复制父项作为分组的第一个子项
     *
     * @param parent
     * @return
     */
    private ChannelResult cloneParent(ChannelResult parent) {
        // The copy is a separate object with the same shown fields and expand flag, so header and
        // first child start out identical.
        ChannelResult child = new ChannelResult();
        child.setSsid(parent.getSsid());
        child.setFrequency(parent.getFrequency());
        child.setStartLevel(parent.getStartLevel());
        child.setEndLevel(parent.getEndLevel());
        child.setPaintColor(parent.getPaintColor());
        child.setScanResult(parent.getScanResult());
        child.setViewType(ViewType.CHILD);
        child.setExpand(parent.isExpand());
        return child;
    }

    /**
     * 更新ChannelList里面的level值
     *
     * @param scanResults
     */
    public void updateLast(List<ScanResult> scanResults) {
        // Pass the full result of the latest scan, then call delete(). Group headers are not
        // checked themselves; only their children are marked.
        for (ChannelResult channelResult : this) {
            if (null == channelResult) continue;

            if (channelResult.getViewType() == ViewType.PARENT) {
                List<ChannelResult> childList = channelResult.getChildList();
                if (CollectionUtils.isEmpty(childList)) continue;
                for (ChannelResult child : childList) {
                    updateLast(child, scanResults);
                }
            } else {
                updateLast(channelResult, scanResults);
            }
        }
    }

    /**
     * 不在扫描结果中的channel将level设为最小值
     *
     * @param channelResult
     * @param scanResults
     */
    private void updateLast(ChannelResult channelResult, List<ScanResult> scanResults) {
        boolean isAlive = isAlive(channelResult, scanResults);
        if (!isAlive) {
            // -100 is the value delete() looks for when it removes rows.
            channelResult.setEndLevel(-100.0F);
        }
    }

    /**
     * 是否仍在扫描结果中
     *
     * @param channelResult
     * @param scanResults
     * @return
     */
    private boolean isAlive(ChannelResult channelResult, List<ScanResult> scanResults) {
        if (channelResult == null) return false;

        // Any exception while matching, for example from a null scanResults list, is printed and
        // the row then counts as missing.
        try {

            for (ScanResult result : scanResults) {
                if (result == null) continue;
                String id = getId(result);
                if (channelResult.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 存活的channel
     *
     * @param result
     * @return
     */
    private boolean updateAliveChannel(ScanResult result, int color) {
        // An empty list has nothing to match, so put then adds a new row.
        if (result != null && !CollectionUtils.isEmpty(this)) {
            String scanId = getId(result);
            for (int index = 0; index < size(); index++) {
                ChannelResult channelResult = get(index);
                if (channelResult == null) continue;
                // CHILD rows never sit at the top level, so matching children are looked for
                // inside each PARENT.
                switch (channelResult.getViewType()) {
                    case PARENT:
                        List<ChannelResult> childList = channelResult.getChildList();
                        if (CollectionUtils.isEmpty(childList)) break;

                        for (int c = 0; c < childList.size(); c++) {
                            ChannelResult child = childList.get(c);
                            // The first case-insensitive id match ends the search, so one scan
                            // result refreshes at most one row.
                            if (scanId.equalsIgnoreCase(child.getId())) {
                                // 第一个子项同时更新父项
                                if (c == 0)
                                    modifyChannel(channelResult, result, color);
                                modifyChannel(child, result, color);
                                return true;
                            }
                        }
                        break;

                    case DINK:
                        if (scanId.equalsIgnoreCase(channelResult.getId())) {
                            modifyChannel(channelResult, result, color);
                            return true;
                        }
                        break;
                }
            }
        }

        return false;
    }

    /**
     * ssid 和频率的拼接
     *
     * @param result
     * @return
     */
    private String getId(ScanResult result) {
        // Example: SSID Home at 2412 MHz gives Home2412. A network with an empty SSID uses its
        // BSSID instead.
        if (!TextUtils.isEmpty(result.SSID))
            return result.SSID.concat(String.valueOf(result.frequency));
        else {
            return result.BSSID.concat(String.valueOf(result.frequency));
        }
    }

    /**
     * 将最后的值赋值给开头,并且修改最后的值
     *
     * @param channelResult
     * @param result
     */
    private void modifyChannel(ChannelResult channelResult, ScanResult result, int color) {
        // The old end level must be saved as the start before the end is overwritten. Example: a
        // row ending at -60 that scans at -55 then runs from -60 to -55.
        channelResult.setStartLevel(channelResult.getEndLevel());
        channelResult.setEndLevel(result.level);
        channelResult.setFrequency(result.frequency);
        channelResult.setScanResult(result);
        if (channelResult.getPaintColor() == -101) {
            channelResult.setPaintColor(color);
        }
    }

    /**
     * 删除 分组和分组中子项
     */
    public void delete() {
        // Relies on updateLast() having set the -100 marker first. Removal goes through the
        // iterators so the lists can shrink during the loop.
        Iterator<ChannelResult> iterator = iterator();

        while (iterator.hasNext()) {
            ChannelResult channelResult = iterator.next();

            if (null == channelResult) continue;

            switch (channelResult.getViewType()) {
                case PARENT:
                    if (!CollectionUtils.isEmpty(channelResult.getChildList())) {
                        Iterator<ChannelResult> channelResultIterator = channelResult.getChildList().iterator();

                        while (channelResultIterator.hasNext()) {
                            ChannelResult child = channelResultIterator.next();

                            if (child.getEndLevel() == -100.0F) {
                                LogUtil.d(TAG, "Delete child:" + child.getSsid());
                                channelResultIterator.remove();
                            }
                        }
                    }

                    // A group with no children left is dropped. Otherwise the header copies its
                    // current first child, which may be a different access point if the old first
                    // child was removed. A group left with one child stays a PARENT.
                    if (CollectionUtils.isEmpty(channelResult.getChildList())) {
                        iterator.remove();
                    } else {
                        ChannelResult child = channelResult.getChildList().get(0);

                        channelResult.setSsid(child.getSsid());
                        channelResult.setFrequency(child.getFrequency());
                        channelResult.setStartLevel(child.getStartLevel());
                        channelResult.setEndLevel(child.getEndLevel());
                        channelResult.setPaintColor(child.getPaintColor());
                        channelResult.setScanResult(child.getScanResult());
                    }
                    break;

                case DINK:
                    if (channelResult.getEndLevel() == -100.0F) {
                        LogUtil.d(TAG, "Delete dink:" + channelResult.getSsid());
                        iterator.remove();
                    }
                    break;
            }

        }
    }


    /**
     * Empties the shared list and drops the instance, so the next instance() call builds a new
     * empty list.
     */
    public void reset() {
        channelList.clear();
        channelList = null;
    }
}
