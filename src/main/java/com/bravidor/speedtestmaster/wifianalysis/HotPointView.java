/*
 * Shows nearby Wi-Fi scan results in a list, with a header above it giving the current
 * connection's SSID and IP address. The constructor runs one scan, builds the adapter from it and
 * decides whether the header is attached. run() then loops until pause() sets the flag, rescanning
 * about every three seconds and posting message 0. uiHandler, bound to the thread that built the
 * view, then copies scanResults into the adapter and refreshes the header. scanResults is shared
 * between those threads by replacing the reference rather than changing the list, and run() lazily
 * loads tplinkData, which getView uses to label rows.
 */
package com.bravidor.speedtestmaster.wifianalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.stat.StatAgent;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.utils.NetworkOperate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HotPointView extends RelativeLayout implements Runnable {

    private final Context context;
    private final LayoutInflater inflater;
    private WifiScanAdapter adapter;
    private TextView connectAddressView;
    private TextView ipAddressView;
    private List<ScanResult> scanResults = new ArrayList<>();
    private ListView wifiListView;
    private final WifiManager wifiManager;
    private final NetworkOperate networkOperate;
    /**
     * Volatile so a pause() call from another thread stops run()'s loop on its next check;
     * resume() only clears the flag and does not restart a run() that has already returned.
     */
    private volatile boolean paused = false;
    private View headerView;
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 is the only message run() sends; any exception from refreshing the header is
            // swallowed so the list update still stands.
            if (msg.what == 0) {
                // The adapter copies the list, so a later reassignment of scanResults by run()
                // does not change the rows until the next message.
                adapter.updateResults(scanResults);
                try {
                    refreshConnectionInfo();
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Stays null until run() loads it on its first pass; getView leaves the label untouched while
     * it is null.
     */
    private JSONObject tplinkData;

    /**
     * Puts the ScanResult in an implicit intent for the CONNECT_OR_EDIT action; if no activity
     * handles it, startActivity throws and the exception is dropped, so the tap has no effect.
     */
    private void connectToHotspot(Context context, ScanResult result) {
        Intent intent = new Intent(
                "com.farproc.wifi.connecter.action.CONNECT_OR_EDIT");
        intent.putExtra("com.farproc.wifi.connecter.extra.HOTSPOT", result);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public HotPointView(Context context) {
        super(context);
        this.context = context;
        networkOperate = new NetworkOperate(context);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Added as a full-size child and later set as the list's empty view, so it shows only when
        // the adapter has no rows.
        View emptyView = inflater.inflate(R.layout.history_empty_layout, null);
        addView(emptyView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView emptyTextView = emptyView.findViewById(R.id.emptyTextView);
        emptyTextView.setText(getResources().getString(R.string.no_available_wifi));
        // Inflating with this as the root attaches the layout to this view and returns this, so
        // the findViewById below searches the whole layout.
        View view = inflater.inflate(R.layout.fragment_hotpoint, this);
        // Inflated without a parent; refreshConnectionInfo adds it to the list only when there is
        // a connection to show.
        headerView = inflater.inflate(R.layout.hot_point_header, null);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the constructor stops here, and the adapter, list and header text
        // views stay null.
        if (wifiManager == null) return;
        connectAddressView = headerView.findViewById(R.id.textViewConnectAddress);
        ipAddressView = headerView.findViewById(R.id.textViewConnectIPaddress);
        wifiListView = view.findViewById(R.id.wifiListView);
        wifiListView.setEmptyView(emptyView);
        // The first scan has to run before the adapter is built so the list starts with its
        // results, or with an empty list if startScan failed.
        scanWifi();
        adapter = new WifiScanAdapter(scanResults);
        wifiListView.setAdapter(adapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position 0 is the connection header when one is attached. With a header, row
                    // n maps to adapter.getItem(n - 1), e.g. row 3 to index 2.
                    if (wifiListView.getHeaderViewsCount() != 0 && position == 0) return;
                    // Guards against taps on an empty list, where getItem would throw.
                    if (scanResults == null || scanResults.size() == 0) return;
                    StatAgent.logEvent(getContext(), "Stat_3_4_0_click_to_connect_wifi");
                    ScanResult result = null;
                    if (wifiListView.getHeaderViewsCount() == 0) {
                        result = (ScanResult) adapter.getItem(position);
                    } else {
                        result = (ScanResult) adapter.getItem(position - 1);
                    }
                    connectToHotspot(getContext(), result);
                } catch (Exception e) {
                }
            }
        });
        // Decides on the first pass whether the header is attached, which shifts every row
        // position by one.
        refreshConnectionInfo();
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    /**
     * The header shows only with a network type other than NO_NET and both a non-empty SSID and IP.
     * Otherwise both texts are cleared and the header is removed.
     */
    private void refreshConnectionInfo() {
        int networkType = networkOperate.getNetworkType();
        // 0 means no network
        if (networkType != Constant.NO_NET) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            String ssid = connectionInfo.getSSID();
            // intToIp returns null for an address of 0, so a Wi-Fi link with no assigned address
            // counts as empty and removes the header.
            String ipAddress = intToIp(connectionInfo.getIpAddress());
            if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(ipAddress)) {
                if (headerView != null && wifiListView.getHeaderViewsCount() == 0) {
                    // The adapter is detached while the header is added and then set again, so the
                    // list rebuilds its wrapped adapter with the header row first.
                    wifiListView.setAdapter(null);
                    wifiListView.addHeaderView(headerView);
                    wifiListView.setAdapter(adapter);
                }
                if (!TextUtils.isEmpty(ssid)) {
                    try {
                        // Android reports UTF-8 SSIDs in double quotes; the first and last
                        // characters are cut, e.g. "\"Home\"" becomes Home, so getView can match
                        // it against ScanResult.SSID.
                        if (ssid.contains("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // getView compares this text with each row's SSID to show the connected icon.
                    connectAddressView.setText(TextUtils.isEmpty(ssid) ? "" : ssid);
                }
                ipAddressView.setText(TextUtils.isEmpty(ipAddress) ? "" : ipAddress);
            } else {
                connectAddressView.setText(null);
                ipAddressView.setText(null);
                if (headerView != null && wifiListView.getHeaderViewsCount() != 0) {
                    wifiListView.removeHeaderView(headerView);
                }
            }
        } else {
            connectAddressView.setText(null);
            ipAddressView.setText(null);
            if (headerView != null && wifiListView.getHeaderViewsCount() != 0) {
                wifiListView.removeHeaderView(headerView);
            }
        }
    }

    private String intToIp(int ip) {
        if (ip != 0) {
            return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
                    + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
        }
        return null;
    }

    @Override
    public void run() {
        while (!paused) {
            try {
                // Loaded once, on the first pass; later passes reuse it.
                if (tplinkData == null) {
                    SpeedTestApplication application = (SpeedTestApplication) context.getApplicationContext();
                    tplinkData = application.loadTplinkData(context);
                }
                // An interrupt is only printed and does not end the loop; only the paused flag
                // does.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Without a network no scan is requested, and each pass takes about 3.1 seconds before
            // the next check.
            if (networkOperate.getNetworkType() == Constant.NO_NET) {
                SystemClock.sleep(100L);
                continue;
            }
            // The list is republished only when this request succeeds, from that request's results.
            boolean success = wifiManager.startScan();
            if (success) {
                List<ScanResult> results = wifiManager.getScanResults();
                // A null result becomes an empty list, so the handler never passes null to
                // updateResults.
                scanResults = results == null ? new ArrayList<ScanResult>() : results;
                Message message = uiHandler.obtainMessage();
                // Must match the what value that handleMessage checks, or the update is ignored.
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Replaces the previous list with a new one, so a failed startScan leaves an empty list rather
     * than stale results. scanResults is never left null.
     */
    private void scanWifi() {
        List<ScanResult> results = null;
        boolean success = wifiManager.startScan();
        if (success) {
            results = wifiManager.getScanResults();
        }
        if (results == null) {
            results = new ArrayList<>();
        }
        scanResults = results;
    }

    /**
     * Keeps its own copy, which both getCount and getView read.
     */
    private class WifiScanAdapter extends BaseAdapter {

        private final List<ScanResult> results = new ArrayList<ScanResult>();

        public WifiScanAdapter(List<ScanResult> results) {
            for (ScanResult result : results) {
                this.results.add(result);
            }
        }

        /**
         * Clears and refills the same list, then notifyDataSetChanged makes the ListView redraw
         * its rows from it.
         */
        public void updateResults(List<ScanResult> results) {
            this.results.clear();
            for (ScanResult result : results) {
                this.results.add(result);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views keep whatever each setter below last wrote, so every field is set
            // again for each row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifilistview_item, null);
            }
            ScanResult scanResult = results.get(position);
            String tplinkKey = "";
            try {
                // Takes the first three octets of the BSSID, e.g. a4:2b:8c:11:22:33 gives A42B8C;
                // a null or shorter BSSID throws and leaves the key empty, which skips the label.
                tplinkKey = scanResult.BSSID.substring(0, 8).replace(":", "").toUpperCase(Locale.getDefault());
            } catch (Exception e) {
            }
            final ImageView connectedIcon = convertView.findViewById(R.id.wifi_connected);
            connectedIcon.setVisibility(View.INVISIBLE);
            final String connectedWifiName = connectAddressView.getText().toString();
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(connectedWifiName)) {
                connectedIcon.setVisibility(View.VISIBLE);
            }
            TextView txtName = convertView.findViewById(R.id.wifiname);
            txtName.setText(scanResult.SSID);
            TextView bssid = ((TextView) convertView.findViewById(R.id.wifi_bssid));
            bssid.setText("(" + scanResult.BSSID + ")");

            TextView channelTv = convertView.findViewById(R.id.channelValueTv);
            // The channel number comes from SpeedTestUtils.getChannel, which derives it from the
            // frequency in MHz.
            String channelStr = getContext().getResources().getString(R.string.wifi_channel, String.valueOf(SpeedTestUtils.getChannel(scanResult.frequency)));
            channelTv.setText(channelStr);

            TextView frequencyTv = convertView.findViewById(R.id.frequencyTv);
            frequencyTv.setText(scanResult.frequency + "MHz");

            boolean secured = false;
            TextView securityText = convertView.findViewById(R.id.wifiScreet);
            if (!TextUtils.isEmpty(scanResult.capabilities)) {
                // Any WPA variant is labeled "WPA2", and WPA is checked before WEP. secured
                // selects the lock icons below.
                if (scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("wpa")) {
                    securityText.setText("WPA2");
                    secured = true;
                } else if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("wep")) {
                    securityText.setText("WEP");
                    secured = true;
                } else {
                    securityText.setText("");
                }
            } else {
                securityText.setText("");
            }

            TextView tplinktxtView = convertView.findViewById(R.id.tplinkName);

            // With an empty key or no tplinkData loaded yet, the label's text and visibility are
            // left as they were.
            if (tplinkKey.length() > 0) {
                try {
                    if (tplinkData != null) {
                        if (!tplinkData.isNull(tplinkKey)) {
                            tplinktxtView.setText(tplinkData.getString(tplinkKey));
                            tplinktxtView.setVisibility(VISIBLE);
                        } else {
                            tplinktxtView.setVisibility(INVISIBLE);
                        }
                    }
                } catch (JSONException e) {
                }
            }
            ImageView wifiIcon = convertView.findViewById(R.id.wifiIcon);
            // Signal is handled as positive dBm, e.g. -45 gives 45 and the strongest icon, -60 the
            // middle one, and -75 or weaker the lowest; secured picks the lock variant.
            int level = Math.abs(scanResult.level);
            if (level < 50) {
                if (secured) {
                    wifiIcon.setImageResource(R.mipmap.wifi_level3_lock);
                } else {
                    wifiIcon.setImageResource(R.mipmap.wifi_level3);
                }
            } else if (level >= 50 && level < 70) {
                if (secured) {
                    wifiIcon.setImageResource(R.mipmap.wifi_level2_lock);
                } else {
                    wifiIcon.setImageResource(R.mipmap.wifi_level2);
                }
            } else {
                if (secured) {
                    wifiIcon.setImageResource(R.mipmap.wifi_level1_lock);
                } else {
                    wifiIcon.setImageResource(R.mipmap.wifi_level1);
                }
            }
            // Readings of -100 dBm or weaker are all shown as -100 dBm.
            if (level >= 100) {
                ((TextView) convertView.findViewById(R.id.levelTV)).setText("-100 dBm");
            } else {
                ((TextView) convertView.findViewById(R.id.levelTV)).setText(scanResult.level + " dBm");
            }
            ProgressBar signalBar = convertView.findViewById(R.id.pb);
            // The bar rises as level falls, e.g. -85 gives 15, -75 gives 100 - 75 + 20 = 45 and
            // -60 gives 70; -100 or weaker gives 0.
            if (level >= 100) {
                signalBar.setProgress(0);
            } else if (level >= 80) {
                signalBar.setProgress(100 - level);
            } else if (level >= 70 && level < 80) {
                signalBar.setProgress(100 - level + 20);
            } else {
                signalBar.setProgress(100 - level + 30);
            }
            return convertView;
        }
    }

}
