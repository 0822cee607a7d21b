/*
 * Checks the tools' rules at two levels. Through screens it covers a custom ping target, a failing
 * ping, the channel list gated by the location permission and per-app usage; through direct calls
 * it covers AppUtil's RSSI bands and SortComparators' orders. Each test starts on the Wi-Fi
 * network set by @Before. The ping tests share two helpers: customPing opens the ping screen for a
 * user's own target, and type submits a target with the Done action, reopening the input page when
 * it is hidden. Results are read from the latest dialog, toasts and the shared-preferences list
 * "history_ping_url_list".
 */
package com.bravidor.speedtestmaster;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.ToolType;
import com.bravidor.speedtestmaster.toolbox.base.SignalLevel;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficActivity;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficVO;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.SortComparators;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.SortType;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficPeriod;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the tools rest on: ping targets and statistics, channel permissions, signal bands and
 * usage sums.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest extends AppTestBase {

    /**
     * Used for system services, the package manager and for granting permissions through its
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        // The same network every tool test starts on: SSID home, RSSI -50, 2437 MHz.
        AppDriver.joinWifi("\"home\"", "00:1a:11:00:00:01", -50, 2437);
    }

    @Test
    public void aTypedTargetIsPingedAndKeptWhileAnEmptyOrMalformedOneIsRefused() throws Exception {
        Activity ping = customPing();
        // An empty target is refused with a toast; the expected text comes from a string resource
        // looked up by its numeric id.
        EditText input = type(ping, "");
        assertEquals(ping.getString(2131755186), ShadowToast.getTextOfLatestToast());
        type(ping, "not a host!");
        assertEquals(ping.getString(2131755526), ShadowToast.getTextOfLatestToast());
        // After a malformed entry the input page stays shown, so the next type call writes into it
        // directly.
        assertTrue(input.isShown());
        // Neither refused entry was added to the history list.
        assertTrue(BaseSharedPreferencesUtil.getList("history_ping_url_list").isEmpty());

        type(ping, "github.com");
        AppDriver.waitFor(() -> false, 300);
        type(ping, "www.wikipedia.org");
        AppDriver.waitFor(() -> false, 300);
        assertEquals("www.wikipedia.org", ((TextView) ping.findViewById(R.id.target_url)).getText().toString());
        assertEquals(Arrays.asList("www.wikipedia.org", "github.com"), BaseSharedPreferencesUtil.getList("history_ping_url_list"));
    }

    @Test
    public void aTargetThatNeverAnswersEndsAfterFiveFailuresWithEverythingLost() throws Exception {
        Activity ping = customPing();
        type(ping, "nowhere.invalid");
        // Polls up to 15 s for a dialog holding the result status icon, which tells the result
        // dialog apart from any other dialog.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_ping_result_status) != null, 15000));
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(ping.getString(R.string.pg_result_fail, "nowhere.invalid"),
                ((TextView) result.findViewById(R.id.tv_ping_result_status)).getText().toString());
        // Five pings sent and none received gives 5/5 lost, 100.0%. With no round trip measured,
        // min RTT reads N/A.
        assertEquals("100.0%", ToolsTest.stat(result, ping.getString(R.string.stat_packet_loss)));
        assertEquals("5", ToolsTest.stat(result, ping.getString(R.string.stat_packets_sent)));
        assertEquals("0", ToolsTest.stat(result, ping.getString(R.string.stat_packets_received)));
        assertEquals("N/A", ToolsTest.stat(result, ping.getString(R.string.stat_min_rtt)));
    }

    @Test
    public void channelsWaitForTheLocationPermissionThenLoad() throws Exception {
        // GPS on and one scan result present, so the missing permission is the only thing keeping
        // the list empty.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
                AppDriver.accessPoint("home", "00:1a:11:00:00:01", -50, 2437)));
        Activity tool = AppDriver.openTool(ToolType.WIFI_CHANNEL);
        RecyclerView list = tool.findViewById(R.id.list_channel);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Before the permission the guide dialog is up and the list has no adapter or no rows.
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);

        guide.findViewById(R.id.btn_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(tool).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The grant is recorded in the shadow before the result is delivered, so a permission
        // check made from the callback finds it granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand with the request's own code and permissions.
        tool.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // One scan result gives exactly one row, and the guide closes once the list loads.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        assertTrue(!guide.isShowing());
    }

    @Test
    public void signalBandsFollowTheRssiRanges() {
        // Each RSSI pairs with the level at the same index; pairs sit on both sides of each band
        // edge: -20/-30, -67/-68, -70/-71, -89/-90, and 0 reads as no signal.
        int[] rssi = {-20, -30, -67, -68, -70, -71, -89, -90, 0};
        SignalLevel[] levels = {SignalLevel.EXCELLENT, SignalLevel.GOOD, SignalLevel.GOOD, SignalLevel.FAIR, SignalLevel.FAIR,
                SignalLevel.WEAK, SignalLevel.WEAK, SignalLevel.NO_SIGNAL, SignalLevel.NO_SIGNAL};
        for (int i = 0; i < rssi.length; i++) {
            // The message carries the RSSI so a failure names the value that broke.
            assertEquals("rssi " + rssi[i], levels[i], AppUtil.getWifiLevelTypeByRssi(rssi[i]));
        }
    }

    @Test
    public void perAppUsageListsOnlyAppsThatUsedTheNetworkEachWithItsSum() throws Exception {
        // A second installed package besides the app itself, with its own uid. Both get usage
        // stats, yet only one row is expected below.
        PackageInfo reader = new PackageInfo();
        reader.packageName = "org.example.reader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        reader.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(reader);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        for (String name : new String[]{app.getPackageName(), reader.packageName}) {
            // Each package gets yearly stats for the last hour, with foreground time of its name's
            // length times 1000 ms so the two entries differ.
            usage.addUsageStats(UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(name).setFirstTimeStamp(now - 3600_000).setLastTimeStamp(now)
                    .setTotalTimeInForeground(name.length() * 1000L).build());
        }
        // The ordinal extra selects TrafficPeriod.TODAY.
        Activity traffic = AppDriver.start(AppTrafficActivity.class,
                new Intent(app, AppTrafficActivity.class).putExtra("ordinal", TrafficPeriod.TODAY.ordinal())).get();
        // The phone state permission is asked for first.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(traffic).getLastRequestedPermission();
        // The request code must be 1527, and the result below is sent back with that same code.
        assertEquals(1527, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        traffic.onRequestPermissionsResult(1527, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        RecyclerView rows = traffic.findViewById(R.id.rvList);
        // First waits for any row, then pauses so a second row could still arrive before exactly
        // one is required.
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5000));
        AppDriver.waitFor(() -> false, 300);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        // The row shows 0B for mobile and a non-zero Wi-Fi figure that equals the total.
        assertEquals("0B", ((TextView) row.findViewById(R.id.tvMobileDataUsage)).getText().toString());
        assertNotEquals("0B", ((TextView) row.findViewById(R.id.tvWifiDataUsage)).getText().toString());
        assertEquals(((TextView) row.findViewById(R.id.tvWifiDataUsage)).getText(), ((TextView) row.findViewById(R.id.tvTotalDataUsage)).getText());
    }

    @Test
    public void perAppSortPutsTheLargestUseOfTheChosenNetworkFirst() {
        List<AppTrafficVO> apps = new ArrayList<>();
        // Three apps with {mobile, Wi-Fi} bytes {5,1}, {1,9} and {3,4}, so the totals are 6, 10
        // and 7.
        for (long[] bytes : new long[][]{{5, 1}, {1, 9}, {3, 4}}) {
            AppTrafficVO vo = new AppTrafficVO();
            vo.setMobileDataUsageBytes(bytes[0]);
            vo.setWifiDataUsageBytes(bytes[1]);
            vo.setTotalDataUsageBytes(bytes[0] + bytes[1]);
            apps.add(vo);
        }
        SortComparators sorter = new SortComparators();
        // Mobile sort puts the largest first: 5, 3, 1.
        Collections.sort(apps, sorter.comparatorFor(SortType.MOBILE));
        assertEquals(Arrays.asList(5L, 3L, 1L), Arrays.asList(apps.get(0).getMobileDataUsageBytes(),
                apps.get(1).getMobileDataUsageBytes(), apps.get(2).getMobileDataUsageBytes()));
        Collections.sort(apps, sorter.comparatorFor(SortType.WIFI));
        // The Wi-Fi sort puts the app with 9 bytes first.
        assertEquals(9L, apps.get(0).getWifiDataUsageBytes());
        // The total sort gives 10, 7, 6.
        Collections.sort(apps, sorter.comparatorFor(SortType.TOTAL));
        assertEquals(Arrays.asList(10L, 7L, 6L), Arrays.asList(apps.get(0).getTotalDataUsageBytes(),
                apps.get(1).getTotalDataUsageBytes(), apps.get(2).getTotalDataUsageBytes()));
    }

    /** The ping screen for a target of the user's own, from the list's customized row. */
    private static Activity customPing() throws Exception {
        Activity tool = AppDriver.openTool(ToolType.PING);
        View list = tool.findViewById(R.id.ping_items_list);
        String custom = tool.getString(R.string.ping_customized_item_name);
        // Waits up to 5 s for the customized row's label to appear in the list before tapping it.
        AppDriver.waitFor(() -> AppDriver.texts(list).contains(custom), 5000);
        AppDriver.tap(list, custom);
        // startNext opens the activity that the tool screen started.
        Activity ping = AppDriver.startNext(tool);
        // No dialog may be open on arrival, so a dialog found later comes from the test's own
        // actions.
        assertNull(ShadowDialog.getLatestDialog());
        return ping;
    }

    /** Opens the target page if it is closed, types the target and presses Done. */
    private static EditText type(Activity ping, String target) throws InterruptedException {
        EditText input = ping.findViewById(R.id.url_input);
        // The input is null or hidden when the target page is closed; tapping the current target's
        // text opens it again.
        if (input == null || !input.isShown()) {
            TextView current = ping.findViewById(R.id.target_url);
            AppDriver.tap(current, current.getText().toString());
            AppDriver.waitFor(() -> false, 300);
            input = ping.findViewById(R.id.url_input);
        }
        input.setText(target);
        // Submits the text as the keyboard's Done key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Returned so callers can check the input's visibility afterwards.
        return input;
    }
}
