/*
 * Holds one hotspot row: SSID, frequency, start and end signal levels, drawing color, latest
 * ScanResult, view type and, for a parent, its child rows. ChannelList creates and updates these
 * rows. It matches them through getId and groups them through the view type and the child list.
 */
package com.bravidor.speedtestmaster.vo;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.toolbox.channel.type.ChannelViewType;

import java.util.ArrayList;
import java.util.List;

public class ChannelResult {
    private String ssid;
    private int frequency = -101;

    /**
     * 频道开始RSSI[dbm 电平值]
     */
    private float startLevel = -100.0f;
    /**
     * -100.0f is also the level ChannelList.delete treats as disconnected.
     */
    private float endLevel = -100.0f;
    /**
     * -101 means no color yet; ChannelList assigns a color only while it still has this value.
     */
    private int paintColor = -101;

    /**
     * Starts empty and is never replaced here, only refilled by setChildList.
     */
    private List<ChannelResult> childList = new ArrayList<>();

    private ScanResult scanResult;

    private boolean isChecked;

    private ChannelViewType viewType = ChannelViewType.DINK;
    private boolean isExpand;


    public List<ChannelResult> getChildList() {
        return childList;
    }

    public float getEndLevel() {
        return endLevel;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * Must match ChannelList.getId's form of SSID or BSSID plus frequency; with an empty SSID it
     * reads the BSSID from scanResult.
     */
    public String getId() {
        if (!TextUtils.isEmpty(ssid)) {
            //ssid不为空，以ssid标示
            return ssid.concat(String.valueOf(getFrequency()));
        } else {
            //ssid为空，以bssid标示
            return scanResult.BSSID.concat(String.valueOf(getFrequency()));
        }
    }

    public int getPaintColor() {
        return paintColor;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public String getSsid() {
        return ssid;
    }

    public float getStartLevel() {
        return startLevel;
    }

    public ChannelViewType getViewType() {
        return viewType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    /**
     * Copies the elements into the existing list, so later changes to the passed list don't reach
     * this row.
     */
    public void setChildList(List<ChannelResult> childList) {
        this.childList.clear();
        this.childList.addAll(childList);
    }

    public void setEndLevel(float endLevel) {
        this.endLevel = endLevel;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setStartLevel(float startLevel) {
        this.startLevel = startLevel;
    }

    public void setViewType(ChannelViewType viewType) {
        this.viewType = viewType;
    }
}
