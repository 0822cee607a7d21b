/*
 * Opens each tool through AppDriver while on the Wi-Fi network set by @Before, and checks what it
 * shows against the host machine, the backend stub and Robolectric shadows: ping round trips and a
 * full ping run, live RSSI readings and records, the channel list's grouping, interference tips
 * and sorting, the usage-access flow of data usage, and SSDP device discovery. Small static
 * helpers read screen text: text reads one TextView, column and tips read one view from each
 * attached RecyclerView row, and stat is also used by ToolsRulesTest to read the ping result
 * dialog.
 */
package com.bravidor.speedtestmaster;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.toolbox.ToolType;
import com.bravidor.speedtestmaster.toolbox.base.SignalLevel;
import com.bravidor.speedtestmaster.toolbox.ping.PingActivity;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each tool opened from the Tools tab, doing its job against this machine and the backend
 * stand-in while the host is on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        AppDriver.joinWifi("\"home\"", "00:1a:11:00:00:01", -50, 2437);
    }

    @Test
    public void pingListShowsEachTargetsRoundTripAndATappedTargetRunsAWholeTest() throws Exception {
        Activity tool = AppDriver.openTool(ToolType.PING);
        View list = tool.findViewById(R.id.ping_items_list);
        // Every target of the online config answers through its host setting.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).stream().filter(t -> t.matches("\\d+ms")).count() >= 4, 10000));
        assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("Games", "Steam", "Video", "YouTube")));
        // No row still shows the "--" placeholder.
        assertFalse(AppDriver.texts(list).contains("--"));

        AppDriver.tap(list, "Steam");
        Activity ping = AppDriver.startNext(tool);
        assertTrue(ping instanceof PingActivity);
        // The action bar title repeats the tapped row's name, while the result line names its
        // host.
        assertEquals("Steam", text(((PingActivity) ping).getSupportActionBar().getCustomView(), R.id.title));
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_ping_result_status) != null, 20000));
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The Steam row resolves to the host store.steampowered.com, which the success line names.
        assertEquals(ping.getString(R.string.pg_result_suc, "store.steampowered.com"), text(result, R.id.tv_ping_result_status));
        assertEquals("0.0%", stat(result, ping.getString(R.string.stat_packet_loss)));
        // A full run sends 10 packets, and here all 10 return.
        assertEquals("10", stat(result, ping.getString(R.string.stat_packets_sent)));
        assertEquals("10", stat(result, ping.getString(R.string.stat_packets_received)));
        assertTrue(stat(result, ping.getString(R.string.stat_avg_rtt)).matches("\\d+"));
    }

    @Test
    public void wifiSignalReadsTheRssiEachSecondShowsItsLevelAndRecordsIt() throws Exception {
        Activity tool = AppDriver.openTool(ToolType.WIFI_SIGNAL);
        tool.findViewById(R.id.start).performClick();
        AppDriver.waitFor(() -> false, 2500);
        // After 2.5 s the level reads GOOD for an RSSI near -50, which falls in the -30 to -67
        // band that ToolsRulesTest checks.
        assertEquals(tool.getString(SignalLevel.GOOD.getTitleRes()), ((TextView) tool.findViewById(R.id.item_value)).getText());
        int rssi = Integer.parseInt(text(tool.getWindow().getDecorView(), R.id.primary_label));
        // The reading may vary by up to 3 either side of the -50 the network was joined with.
        assertTrue(String.valueOf(rssi), rssi >= -53 && rssi <= -47);

        tool.findViewById(R.id.button_record).performClick();
        // Two taps on record give two rows.
        tool.findViewById(R.id.button_record).performClick();
        RecyclerView records = tool.findViewById(R.id.recyclerView);
        AppDriver.waitFor(() -> false, 300);
        assertEquals(2, records.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void wifiChannelsGroupAccessPointsBySsidRateInterferenceAndSort() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Five scan results on four SSIDs, two sharing "home"; the frequencies map to channels 6,
        // 1, 8, 36 and 11.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                AppDriver.accessPoint("home", "00:1a:11:00:00:01", -50, 2437),
                AppDriver.accessPoint("home", "00:1a:11:00:00:02", -75, 2412),
                AppDriver.accessPoint("cafe", "00:1a:11:00:00:03", -80, 2447),
                AppDriver.accessPoint("office", "00:1a:11:00:00:04", -60, 5180),
                AppDriver.accessPoint("library", "00:1a:11:00:00:05", -85, 2462)));
        Activity tool = AppDriver.openTool(ToolType.WIFI_CHANNEL);
        RecyclerView list = tool.findViewById(R.id.list_channel);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 5000));
        AppDriver.waitFor(() -> false, 300);
        // Sorted by SSID at first; the two "home" access points share one row.
        assertEquals(Arrays.asList("cafe", "home", "library", "office"), column(list, R.id.ch01_item_ssid));
        // The merged home row shows an access point count of 2 in place of an address.
        assertEquals(tool.getString(R.string.spot_ap) + " 2", column(list, R.id.ch01_item_bssid).get(1));
        // The home row shows channel 6, from the connected access point at -50 dBm, not channel 1
        // from the -75 one.
        assertEquals(Arrays.asList("8", "6", "11", "36"), column(list, R.id.ch01_item_channel));
        // Only another network within three channels of the connected one (6) gets the tip.
        assertEquals(Arrays.asList(true, false, false, false), tips(list));

        tool.findViewById(R.id.menu_sort).performClick();
        AppDriver.waitFor(() -> false, 300);
        AppDriver.pickMenuItem(tool.getString(R.string.channel_sort_signal));
        AppDriver.waitFor(() -> false, 300);
        // By signal: home -50, office -60, cafe -80, library -85.
        assertEquals(Arrays.asList("home", "office", "cafe", "library"), column(list, R.id.ch01_item_ssid));
    }

    @Test
    public void dataUsageAsksForUsageAccessThenShowsDailyUsageAndOpensPerAppUsage() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT leaves usage access ungranted, so the tool opens with the request dialog.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        Activity tool = AppDriver.openTool(ToolType.TRAFFIC_MONITOR);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.permityes).performClick();
        // The yes button opens the system usage access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(tool).getNextStartedActivity().getAction());
        // The user allows usage access in the settings screen and comes back.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Access is allowed before the pause and resume, so the tool finds it granted on return.
        AppDriver.leaveAndReturn(tool);
        AppDriver.waitFor(() -> false, 3000);
        assertEquals(View.GONE, tool.findViewById(R.id.tvPermission).getVisibility());
        RecyclerView days = tool.findViewById(R.id.rvList);
        // One row per day, 30 in all.
        assertEquals(30, days.getAdapter().getItemCount());
        // This machine has no cellular interface: what it moved since boot went over "Wi-Fi".
        assertEquals("0B", text(tool, R.id.tvMobileUsage));
        assertNotEquals("0B", text(tool, R.id.tvWifiUsage));
        // With mobile at 0B, the total equals the Wi-Fi figure.
        assertEquals(text(tool, R.id.tvWifiUsage), text(tool, R.id.tvTotalUsage));

        tool.findViewById(R.id.clTotal).performClick();
        assertTrue(AppDriver.startNext(tool) instanceof AppTrafficActivity);
    }

    @Test
    public void wifiDevicesFindsTheDeviceThatAnswersSsdpOnTheNetwork() throws Exception {
        Activity tool = AppDriver.openTool(ToolType.WIFI_DETECTOR);
        // The JVM's host name, which the device list should show.
        String name = InetAddress.getLocalHost().getHostName();
        View list = tool.findViewById(R.id.device_list_view);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains(name), 10000));
        List<String> texts = AppDriver.texts(list);
        // The entry after the name is its address, 127.0.0.1.
        assertEquals("127.0.0.1", texts.get(texts.indexOf(name) + 1));
        // The phone's own entry carries the Robolectric build's name with a "(this device)"
        // suffix.
        assertTrue(texts.contains("robolectric (this device)"));
    }

    @Test
    public void wifiDevicesOpenedWithoutANetworkKeepsItsFullPageNoWifiView() throws Exception {
        // No active network before the tool opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity tool = AppDriver.openTool(ToolType.WIFI_DETECTOR);
        assertEquals(View.VISIBLE, tool.findViewById(R.id.no_wifi_view).getVisibility());
    }

    /** The value the ping result dialog shows under a statistic's label. */
    static String stat(View dialog, String label) {
        // Scans only the attached rows of the dialog's list for a title equal to the label. It
        // returns null when none matches, which makes a comparison with a string fail.
        RecyclerView items = dialog.findViewById(R.id.ping_items_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(text(items.getChildAt(i), R.id.title))) {
                return text(items.getChildAt(i), R.id.result);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // Reads from the window's decor view, so any view in the activity's window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // findViewById returns null for a missing id, and getText then throws, which fails the
        // test at that point.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> column(RecyclerView list, int id) {
        // Collects one text from each attached row in layout order; rows scrolled off screen are
        // left out.
        List<String> column = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            column.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return column;
    }

    private static List<Boolean> tips(RecyclerView list) {
        List<Boolean> tips = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only VISIBLE counts as shown; GONE and INVISIBLE both give false.
            tips.add(list.getChildAt(i).findViewById(R.id.ch01_item_tips).getVisibility() == View.VISIBLE);
        }
        return tips;
    }
}
