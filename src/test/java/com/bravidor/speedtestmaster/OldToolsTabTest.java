/*
 * Exercises the older tools tab and its tools under Robolectric on a simulated wifi network, with
 * location granted and two scanned access points. Fragments are shown through host(), which starts
 * ToolBoxActivity and swaps the fragment into its frame. Activities and services are started by
 * their own intents. Each test then polls the views, dialogs, stored preferences or broadcasts
 * they produce. stat() reads one row of the ping result dialog, and the last test calls the
 * TrafficUtil helpers and TrafficSortComparator directly, with no screen.
 */
package com.bravidor.speedtestmaster;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.activity.BoostActivity;
import com.bravidor.speedtestmaster.activity.WifiAnalyzeActivity;
import com.bravidor.speedtestmaster.core.CheckRunningProcessTask;
import com.bravidor.speedtestmaster.core.HostConnectionMonitor;
import com.bravidor.speedtestmaster.core.HostStatus;
import com.bravidor.speedtestmaster.toolbox.ToolBoxActivity;
import com.bravidor.speedtestmaster.toolbox.ToolType;
import com.bravidor.speedtestmaster.toolbox.ToolsFragment;
import com.bravidor.speedtestmaster.toolbox.ping.PingFragment;
import com.bravidor.speedtestmaster.toolbox.spy.DeviceDetectFragment;
import com.bravidor.speedtestmaster.toolbox.traffic.activity.TrafficDetailActivity;
import com.bravidor.speedtestmaster.toolbox.traffic.activity.TrafficRegulateActivity;
import com.bravidor.speedtestmaster.toolbox.traffic.activity.TrafficSettingActivity;
import com.bravidor.speedtestmaster.toolbox.traffic.view.DataPlanListView;
import com.bravidor.speedtestmaster.toolbox.usage.sort.TrafficSortComparator;
import com.bravidor.speedtestmaster.toolbox.usage.sort.TrafficSortOrder;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.WifiAnalyzeFragment;
import com.bravidor.speedtestmaster.toolbox.wifisignal.WifiSignalFragment;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.WifiSignalBottomView;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.TrafficUtil;
import com.bravidor.speedtestmaster.vo.TrafficDataUsageItem;
import com.bravidor.speedtestmaster.vo.TrafficVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older tools tab and its tool screens, each opened as its host would (fragments in the tool
 * activity's frame, activities by their intent), doing its job on this machine; then the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class OldToolsTabTest extends AppTestBase {

    /**
     * JUnit makes a new instance per test, so each test reads the application set up for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        // Connected to "home" with the same BSSID, RSSI and frequency as its scan entry below.
        AppDriver.joinWifi("\"home\"", "00:1a:11:00:00:01", -50, 2437);
        // Location permission and an enabled GPS provider are set up front, so the tool screens
        // find those conditions already met.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Two networks: the connected home at -50 dBm and a weaker cafe at -80 dBm, which the
        // hotspot test expects to see printed.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                AppDriver.accessPoint("home", "00:1a:11:00:00:01", -50, 2437),
                AppDriver.accessPoint("cafe", "00:1a:11:00:00:03", -80, 2447)));
    }

    /** Shows the fragment in the tool activity's frame, where the older tools were hosted. */
    private FragmentActivity host(Fragment fragment) throws Exception {
        // source_ordinal picks the tool the activity opens with; WIFI_SIGNAL is given, and its
        // fragment is then replaced by the one passed in.
        FragmentActivity tool = (FragmentActivity) AppDriver.start(ToolBoxActivity.class, new Intent(app, ToolBoxActivity.class)
                .putExtra("source_ordinal", ToolType.WIFI_SIGNAL.ordinal())).get();
        // commitNow runs the replace synchronously, so the fragment's view exists by the time
        // host() returns.
        tool.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        // Used only as a 300 ms pause so the fragment can finish its first layout and loads.
        AppDriver.waitFor(() -> false, 300);
        return tool;
    }

    @Test
    public void toolsListOpensTheToolTapped() throws Exception {
        ToolsFragment tools = new ToolsFragment();
        FragmentActivity host = host(tools);
        RecyclerView list = tools.getView().findViewById(R.id.rv_tool_list);
        // The list must show at least these three labels.
        assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("Ping", "Wi-Fi Signal", "Wi-Fi Channels")));
        AppDriver.tap(list, "Wi-Fi Signal");
        Intent next = shadowOf(host).getNextStartedActivity();
        // The tapped tool's ordinal travels in source_ordinal on the started intent; -1 would mean
        // the extra is missing.
        assertEquals(ToolType.WIFI_SIGNAL.ordinal(), next.getIntExtra("source_ordinal", -1));
        // Once the tab is gone, its interstitial notice reaches no leftover observer.
        host.getSupportFragmentManager().beginTransaction().remove(tools).commitNow();
        // Posted after the fragment is removed; the test passes only if this post and the looper
        // idle below throw nothing.
        NotificationCenter.getInstance().postNotification(EventType.SHOW_TOOLBOX_INTERSTITIAL_AD);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderPingPingsTheTargetTenTimesAndShowsItsStatistics() throws Exception {
        PingFragment ping = new PingFragment();
        host(ping);
        // startPing is called with the host name directly, skipping the input field.
        ping.startPing("www.google.com");
        // The result dialog shows once the run ends; it is given up to 30 s.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(dialog).contains("Connected to www.google.com"));
        // Ten sent and ten received give a loss of 0.0%.
        assertEquals("0.0%", stat(dialog, "Packet loss"));
        assertEquals("10", stat(dialog, "Sent"));
        assertEquals("10", stat(dialog, "Received"));
        // The average latency is only checked to be whole digits, since its value depends on the
        // network.
        assertTrue(stat(dialog, "Avg latency").matches("\\d+"));
    }

    @Test
    public void olderWifiSignalReadsTheSignalEverySecond() throws Exception {
        WifiSignalFragment signal = new WifiSignalFragment();
        FragmentActivity host = host(signal);
        View root = signal.getView();
        // The result is ignored; the click follows whether or not start became enabled within 3 s.
        AppDriver.waitFor(() -> root.findViewById(R.id.start).isEnabled(), 3000);
        root.findViewById(R.id.start).performClick();
        // The string resource for an RSSI of -50, the joined network's level; its text has to show
        // once readings start.
        String level = host.getString(com.bravidor.speedtestmaster.base.AppUtil.getWifiLevelByRssi(-50));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains(level), 5000));
        root.findViewById(R.id.record).performClick();
        RecyclerView records = root.findViewById(R.id.recyclerView);
        // One record tap puts one reading into the list.
        assertEquals(1, records.getAdapter().getItemCount());
        // A cleared list shows only the readings recorded after it.
        root.findViewById(R.id.record).performClick();
        // Used only as a 100 ms pause, so the second record tap's row is laid out before clear()
        // runs.
        AppDriver.waitFor(() -> false, 100);
        ((WifiSignalBottomView) records.getParent().getParent()).clear();
        // One reading is recorded after clear().
        root.findViewById(R.id.record).performClick();
        AppDriver.waitFor(() -> false, 100);
        // getChildCount counts the rows laid out, so it is 1 only if the cleared readings are gone
        // from the view.
        assertEquals(1, records.getChildCount());
    }

    @Test
    public void olderWifiChannelsListTheScannedNetworks() throws Exception {
        // Stored false first, so the location dialog is off when the fragment starts.
        BaseSharedPreferencesUtil.putBoolean("location_dialog", false);
        WifiAnalyzeFragment channels = new WifiAnalyzeFragment();
        host(channels);
        View list = channels.getView().findViewById(R.id.netSpotView);
        // Both scanned SSIDs must be drawn into netSpotView within 10 s.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).containsAll(Arrays.asList("home", "cafe")), 10000));
    }

    @Test
    public void olderDeviceScanFindsTheDeviceOnTheNetwork() throws Exception {
        DeviceDetectFragment devices = new DeviceDetectFragment();
        host(devices);
        // The scan must list this machine's own host name, as InetAddress reports it.
        String name = InetAddress.getLocalHost().getHostName();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(devices.getView()).contains(name), 15000));
    }

    @Test
    public void dataPlanIsSavedThenItsMonthShownDayByDay() throws Exception {
        Activity setting = AppDriver.start(TrafficSettingActivity.class, new Intent(app, TrafficSettingActivity.class)).get();
        ((TextView) setting.findViewById(R.id.data_limit_input)).setText("500");
        ((TextView) setting.findViewById(R.id.day_input)).setText("1");
        // Confirming stores the typed 500 and 1 as a TrafficVO under traffic_setting.
        setting.findViewById(R.id.confirm_button).performClick();
        TrafficVO plan = BaseSharedPreferencesUtil.getObject("traffic_setting", TrafficVO.class);
        // The limit is stored in bytes, converted from 500 by mb2Bytes, while the renewal day
        // stays 1.
        assertEquals(TrafficUtil.mb2Bytes(500), plan.getDatePlanLimit());
        assertEquals(1, plan.getRenewDate());

        Activity detail = AppDriver.start(TrafficDetailActivity.class, new Intent(app, TrafficDetailActivity.class)).get();
        RecyclerView days = detail.findViewById(R.id.usage_list);
        // The day rows load in the background; the wait lasts until at least one exists.
        assertTrue(AppDriver.waitFor(() -> days.getAdapter().getItemCount() > 0, 10000));
        // From the plan's renewal (the 1st) to today; on the 1st itself, still last month's plan.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // On the 15th, the plan began on the 1st, giving 15 rows. On 1 March in a common year,
        // February's plan is still running, so 28 + 1 = 29 rows.
        assertEquals(day == 1 ? lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + 1 : day, days.getAdapter().getItemCount());
        AppDriver.waitFor(() -> false, 300);
        assertTrue(AppDriver.texts(days).contains("Today"));
        // With no traffic counted here, the month total reads 0.0.
        assertEquals("0.0", ((TextView) detail.findViewById(R.id.month_usage_text)).getText().toString());

        Activity regulate = AppDriver.start(TrafficRegulateActivity.class, new Intent(app, TrafficRegulateActivity.class)
                .putExtra("remaining_data", "120").putExtra("remaining_data_unit", "M")).get();
        // The remaining amount arrives as a string extra and is put into data_input as given.
        assertEquals("120", ((TextView) regulate.findViewById(R.id.data_input)).getText().toString());

        // Opened without a unit, the inputs read M, and so does the plan list the user picks from.
        Activity noUnit = AppDriver.start(TrafficRegulateActivity.class, new Intent(app, TrafficRegulateActivity.class)).get();
        // Without remaining_data_unit, the plan list must also be in M.
        assertTrue(((DataPlanListView) noUnit.findViewById(R.id.data_plan_list)).isUnitM());
    }

    @Test
    public void boostExplodesTheRunningAppsAndTellsHowMany() throws Exception {
        // Run directly first to fill the static appIcons list, whose size is the count the boost
        // screen should reach.
        new CheckRunningProcessTask(app, null).run();
        int apps = CheckRunningProcessTask.appIcons.size();
        Activity boost = AppDriver.start(BoostActivity.class, new Intent(app, BoostActivity.class)).get();
        TextView progress = boost.findViewById(R.id.tv_progress);
        // The wait is 600 ms per app plus 5 s, e.g. 600 × 3 + 5000 = 6800 ms for three apps.
        assertTrue(AppDriver.waitFor(() -> progress.getVisibility() == View.VISIBLE, 600L * apps + 5000));
        // The progress text ends as the app count with a percent sign, e.g. "3%" for three apps.
        assertEquals(apps + "%", progress.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(boost).getResultCode());
    }

    @Test
    public void hotspotsListTheScannedNetworksUnderTheConnectedOne() throws Exception {
        // WifiInfo quotes the name itself.
        AppDriver.joinWifi("home", "00:1a:11:00:00:01", -50, 2437);
        // The IP set on the connection info is what the screen has to print for the connected
        // network.
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo())
                .setInetAddress(InetAddress.getByName("192.168.1.23"));
        // A sticky broadcast with wifi enabled, so a receiver the screen registers on start gets
        // it at once.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra("wifi_state", WifiManager.WIFI_STATE_ENABLED));
        Activity hotspots = AppDriver.start(WifiAnalyzeActivity.class, new Intent(app, WifiAnalyzeActivity.class)).get();
        View layout = hotspots.findViewById(R.id.wifi_layout);
        // The scan list has to show both names and the cafe's -80 dBm level.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(layout).containsAll(Arrays.asList("home", "cafe", "-80 dBm")), 10000));
        // The connected name has to be shown unquoted.
        assertEquals("home", ((TextView) layout.findViewById(R.id.textViewConnectAddress)).getText().toString());
        assertEquals("192.168.1.23", ((TextView) layout.findViewById(R.id.textViewConnectIPaddress)).getText().toString());
    }

    @Test
    public void hostMonitorBroadcastsThatTheCheckSitesAreReachable() throws Exception {
        // The service is created and given start id 1; its report comes back as a broadcast.
        Robolectric.buildService(HostConnectionMonitor.class, new Intent(app, HostConnectionMonitor.class)).create().startCommand(0, 1);
        String action = "com.bravidor.speedtestmaster.net_connection_action";
        // The shadow keeps every broadcast sent through the application, so the wait can find one
        // sent before it looks.
        assertTrue(AppDriver.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())), 10000));
        // The first matching broadcast carries a HostStatus under extra_param_status.
        HostStatus status = shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
                .findFirst().get().getParcelableExtra("extra_param_status");
        assertNotNull(status);
        // HostStatus's string form must contain the available flag set to true.
        assertTrue(status.toString().contains("\"available\":true"));
    }

    @Test
    public void dataPlanRulesParseNumbersSpanThePlanMonthAndSortDays() {
        // Input that can't be parsed gives -1 rather than an exception: "1.2.3" has two dots, and
        // "" has no digits.
        assertEquals(-1, TrafficUtil.parseDouble("1.2.3"), 0);
        assertEquals(-1, TrafficUtil.parseInt(""));
        // formatBytes picks the unit by size: 500 MB stays in M, while 2 GB moves to G.
        assertEquals("M", TrafficUtil.formatBytes(TrafficUtil.mb2Bytes(500)).getUnit());
        assertEquals("G", TrafficUtil.formatBytes(TrafficUtil.gb2Bytes(2)).getUnit());

        Calendar now = Calendar.getInstance();
        // The plan month for the current month with renewal on the 1st.
        long[] range = TrafficUtil.getPackageMonthTimeRange(now.get(Calendar.MONTH), 1);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(range[0]);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(range[1]);
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        // The end falls in the following month; % 12 makes December (11) lead to January (0).
        assertEquals((start.get(Calendar.MONTH) + 1) % 12, end.get(Calendar.MONTH));
        // The range includes its start and excludes its end, and the current moment must fall
        // inside it.
        assertTrue(range[0] <= now.getTimeInMillis() && now.getTimeInMillis() < range[1]);
        // A renewal day past the end of a shorter month starts the plan on that month's last day.
        start.setTimeInMillis(TrafficUtil.getPackageMonthTimeRange(Calendar.FEBRUARY, 31)[0]);
        assertEquals(Calendar.FEBRUARY, start.get(Calendar.MONTH));
        // Renewal day 31 in February is clamped to that February's last day, the 28th or the 29th.
        assertEquals(start.getActualMaximum(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));

        List<TrafficDataUsageItem> days = new ArrayList<>();
        // Pairs of time and mobile bytes, out of order in both fields.
        for (long[] d : new long[][]{{2, 300}, {1, 900}, {3, 100}}) {
            TrafficDataUsageItem item = new TrafficDataUsageItem();
            item.setTimeInMillis(d[0]);
            item.setMobileDataBytes(d[1]);
            days.add(item);
        }
        Collections.sort(days, new TrafficSortComparator(TrafficSortOrder.DATE_DESC));
        // DATE_DESC puts the newest first: 3, 2, 1.
        assertEquals(Arrays.asList(3L, 2L, 1L), Arrays.asList(days.get(0).getTimeInMillis(), days.get(1).getTimeInMillis(), days.get(2).getTimeInMillis()));
        Collections.sort(days, new TrafficSortComparator(TrafficSortOrder.MOBILE_DATA));
        // MOBILE_DATA sorts by bytes, smallest first: 100, 300, 900.
        assertEquals(Arrays.asList(100L, 300L, 900L), Arrays.asList(days.get(0).getMobileDataBytes(), days.get(1).getMobileDataBytes(), days.get(2).getMobileDataBytes()));
    }

    /** The value the ping result dialog shows beside a statistic's label. */
    private static String stat(View dialog, String label) {
        // Only the children the RecyclerView has laid out are visited, so a row that isn't laid
        // out is never found.
        RecyclerView items = dialog.findViewById(R.id.recyclerView);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // contentEquals compares the label with whatever CharSequence the title holds, without
            // a toString first.
            if (label.contentEquals(((TextView) item.findViewById(R.id.title)).getText())) {
                return ((TextView) item.findViewById(R.id.result)).getText().toString();
            }
        }
        // No row has that label; the caller's assertEquals then fails on null.
        return null;
    }
}
