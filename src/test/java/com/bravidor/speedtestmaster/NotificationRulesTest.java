/*
 * Checks when the app posts its network-switch notices, and what the settings switches for the two
 * monitors need before they turn on. switchTo fakes a network change by setting the active network
 * on both the application's and the activity's ConnectivityManager, then calling onAvailable on
 * every registered network callback. The first test drives it in the foreground and then the
 * background, and moves the stored last-notice time back a day. The second test toggles
 * notification permission and usage access, then reads the switches, the opened settings intents
 * and pending jobs 1005 and 1006.
 */
package com.bravidor.speedtestmaster;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * When the app may notify: the network-switch notice, and the checks before each monitor starts.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest extends AppTestBase {
    /**
     * Notification ids the assertions look up for the mobile and Wi-Fi notices.
     */
    private static final int MOBILE_NOTICE = 1001, WIFI_NOTICE = 1002;

    @Before
    public void consentGiven() {
        // Consent marked as given keeps the consent dialog out of these tests.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The device joins a network of the given type, and the system tells the app's callbacks. */
    private static void switchTo(MainActivity main, int type) throws Exception {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Both the application's and the activity's ConnectivityManager get the new network, so
        // the app sees it whichever context it reads from.
        for (Context context : new Context[]{RuntimeEnvironment.getApplication(), main}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        }
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // type + 10 gives each type its own Network: TYPE_MOBILE 0 becomes 10 and TYPE_WIFI 1
            // becomes 11.
            callback.onAvailable(ShadowNetwork.newInstance(type + 10));
        }
        // Lets the app handle the callback before the caller checks notifications.
        AppDriver.waitFor(() -> false, 300);
    }

    @Test
    public void networkSwitchIsToldOnlyInTheBackgroundAndOncePerNetworkTypeADay() throws Exception {
        ActivityController<MainActivity> controller = AppDriver.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity main = controller.get();
        AppDriver.waitFor(() -> false, 500);
        switchTo(main, ConnectivityManager.TYPE_MOBILE);
        // While the activity is in the foreground, the switch must not be notified.
        assertNull("told in the foreground", shadowOf(notifications()).getNotification(MOBILE_NOTICE));

        // Pausing and stopping the activity puts the app in the background, where notices are
        // expected.
        controller.pause().stop();
        switchTo(main, ConnectivityManager.TYPE_WIFI);
        assertNotNull(shadowOf(notifications()).getNotification(WIFI_NOTICE));
        switchTo(main, ConnectivityManager.TYPE_MOBILE);
        assertNotNull(shadowOf(notifications()).getNotification(MOBILE_NOTICE));
        // Cancelling clears the shown notices, so the count below sees only new ones.
        notifications().cancelAll();
        switchTo(main, ConnectivityManager.TYPE_WIFI);
        switchTo(main, ConnectivityManager.TYPE_MOBILE);
        // Both types were already notified today, so neither switch posts again.
        assertEquals("told twice in a day", 0, shadowOf(notifications()).size());

        // Moving the stored mobile time back 86,400,000 ms, one day, lets only the mobile notice
        // post again.
        BaseSharedPreferencesUtil.putLong("mobile_connected", System.currentTimeMillis() - 86_400_000L);
        switchTo(main, ConnectivityManager.TYPE_MOBILE);
        assertNotNull(shadowOf(notifications()).getNotification(MOBILE_NOTICE));
        assertNull(shadowOf(notifications()).getNotification(WIFI_NOTICE));
    }

    @Test
    public void monitorsWaitForNotificationsAndTheDataMonitorForUsageAccess() throws Exception {
        ActivityController<MainActivity> controller = AppDriver.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity main = controller.get();
        View settings = AppDriver.selectTab(main, R.id.navigation_settings, "setting").getView();
        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Switch speed = settings.findViewById(R.id.switch_speed_monitor);
        Switch traffic = settings.findViewById(R.id.switch_traffic_monitor);

        // Notifications off: the switches go back off and the notification settings open.
        shadowOf(notifications()).setNotificationsEnabled(false);
        // With notifications off, checking the switch is undone at once and the notification
        // settings screen opens.
        speed.setChecked(true);
        assertFalse(speed.isChecked());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        traffic.setChecked(true);
        assertFalse(traffic.isChecked());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Neither monitor's job may be scheduled while notifications are off.
        assertTrue(jobs.getAllPendingJobs().stream().noneMatch(job -> job.getId() == 1005 || job.getId() == 1006));
        // Back with notifications allowed, the speed monitor turns itself on.
        shadowOf(notifications()).setNotificationsEnabled(true);
        // Leaving and returning to the settings tab makes it re-read permissions, and the speed
        // monitor then turns itself on with job 1005 pending.
        AppDriver.selectTab(main, R.id.navigation_speedtest, "test");
        AppDriver.selectTab(main, R.id.navigation_settings, "setting");
        assertTrue(speed.isChecked());
        assertNotNull(jobs.getPendingJob(1005));

        // Usage access: refused in its dialog, or not given in the settings, keeps the switch off.
        AppOpsManager appOps = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        // With usage access ignored, turning traffic on shows a dialog instead of turning the
        // monitor on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_IGNORED);
        traffic.setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog leaves the switch off.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(traffic.isChecked());
        // The first pass keeps access ignored and the second allows it; each pass opens usage
        // access settings and comes back.
        for (int mode : new int[]{AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ALLOWED}) {
            traffic.setChecked(true);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_settings).performClick();
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.getPackageName(), mode);
            // Pausing and resuming acts as the return from the system settings screen, when the
            // app checks access again.
            controller.pause().resume();
            // The switch and job 1006 follow the mode and are on only for MODE_ALLOWED.
            assertEquals(mode == AppOpsManager.MODE_ALLOWED, traffic.isChecked());
            assertEquals(mode == AppOpsManager.MODE_ALLOWED, jobs.getPendingJob(1006) != null);
        }
        // The allowed pass leaves the stored traffic flag true.
        assertTrue(BaseSharedPreferencesUtil.getBoolean("traffic_monitor_enable", false));
    }
}
