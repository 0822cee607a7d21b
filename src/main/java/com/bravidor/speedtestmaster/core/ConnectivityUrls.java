/*
 * Supplies the URL and host lists a speed test uses, read from string-array resources and passed
 * through withServer so entries naming the built-in test server follow a system property instead.
 * Most lists pick between a domestic and a global array by ChannelUtil.isDomestic(), while the
 * default ping domains and the download URLs each use one array. Every call reads the resources
 * again through SpeedTestApplication.getInstance(), so the application instance must exist first,
 * and returns a new list in resource order.
 */
package com.bravidor.speedtestmaster.core;

import android.net.Uri;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.model.ConnectivityItem;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityUrls {
    /**
     * The built-in test server the resource arrays name; a setting points it elsewhere.
     */
    private static final String BUILT_IN_SERVER = "speedtest.example";

    /** The entries with the built-in server replaced by its host setting. */
    static List<String> withServer(String[] entries) {
        // The property key is host. followed by the built-in name; when it is unset, base is plain
        // http to that name and each entry comes back unchanged.
        String base = System.getProperty("host." + BUILT_IN_SERVER, "http://" + BUILT_IN_SERVER);
        String host = Uri.parse(base).getHost();
        List<String> result = new ArrayList<>();
        for (String entry : entries) {
            String url = "http://" + BUILT_IN_SERVER;
            // Entries that begin with the http form keep their path but take the whole base, so a
            // scheme or port in the property carries over; any other entry only has the name
            // swapped for the bare host, keeping its own scheme and path.
            result.add(entry.startsWith(url) ? base + entry.substring(url.length()) : entry.replace(BUILT_IN_SERVER, host));
        }
        return result;
    }

    public static List<ConnectivityItem> getDefaultConnectivityItems() {
        String[] domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.default_ping_domain);
        List<ConnectivityItem> items = new ArrayList<>();
        for (String domain : withServer(domains)) {
            // Each item gets only its URL; its other fields keep their defaults.
            ConnectivityItem item = new ConnectivityItem();
            item.setUrl(domain);
            items.add(item);
        }
        return items;
    }

    public static List<ConnectivityItem> getConnectionItems() {
        String[] domains;
        if (ChannelUtil.isDomestic()) {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.china_ping_domain);
        } else {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.global_ping_domain);
        }

        List<ConnectivityItem> items = new ArrayList<>();
        for (String domain : withServer(domains)) {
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
        return withServer(domains);
    }

    public static List<String> getDownloadUrls() {
        // Download URLs come from one array for every channel, unlike the latency, upload and ping
        // lists.
        String[] domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.fast_cdn_download_url);
        return withServer(domains);
    }

    public static List<String> getUploadUrls() {
        String[] domains;
        if (ChannelUtil.isDomestic()) {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.uplaod_url_china);
        } else {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.upload_url_global);
        }
        return withServer(domains);
    }

    public static List<String> getPingUrls() {
        String[] domains;
        if (ChannelUtil.isDomestic()) {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.fast_cdn_ping_url_china);
        } else {
            domains = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.fast_cdn_ping_url_global);
        }
        return withServer(domains);
    }
}
