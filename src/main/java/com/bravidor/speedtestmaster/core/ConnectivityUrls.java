package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.model.ConnectivityItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectivityUrls {

    /**
     * Reads the resource array on every call. Each item gets only its URL set.
     */
    public static List<ConnectivityItem> getDefaultConnectivityItems() {
        String[] domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.default_ping_domain);
        List<ConnectivityItem> items = new ArrayList<>();
        for (String domain : domains) {
            ConnectivityItem item = new ConnectivityItem();
            item.setUrl(domain);
            items.add(item);
        }
        return items;
    }

    public static List<ConnectivityItem> getConnectionItems() {
        String[] domains;
        // Every channel-dependent method picks the china array when ChannelUtil.isDomestic() is
        // true and the global array otherwise. getDefaultConnectivityItems and getDownloadUrls
        // have no such split.
        if (ChannelUtil.isDomestic()) {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.china_ping_domain);
        } else {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.global_ping_domain);
        }

        List<ConnectivityItem> items = new ArrayList<>();
        for (String domain : domains) {
            ConnectivityItem item = new ConnectivityItem();
            item.setUrl(domain);
            items.add(item);
        }
        return items;
    }

    public static List<String> getLatencyHosts() {
        String[] domains;
        if (ChannelUtil.isDomestic()) {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.ping_url_china);
        } else {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.ping_url_global);
        }
        // Arrays.asList returns a fixed-size view of the array. Calling add or remove on the
        // result throws UnsupportedOperationException.
        return Arrays.asList(domains);
    }

    public static List<String> getDownloadUrls() {
        String[] domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.fast_cdn_download_url);
        return Arrays.asList(domains);
    }

    public static List<String> getUploadUrls() {
        String[] domains;
        if (ChannelUtil.isDomestic()) {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.uplaod_url_china);
        } else {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.upload_url_global);
        }
        return Arrays.asList(domains);
    }

    public static List<String> getPingUrls() {
        String[] domains;
        if (ChannelUtil.isDomestic()) {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.fast_cdn_ping_url_china);
        } else {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.fast_cdn_ping_url_global);
        }
        return Arrays.asList(domains);
    }
}
