/*
 * Drives the older settings screen, the float window service, the network-state service, the rate
 * dialog, the boost task, the developer settings screen and the localization screen under
 * Robolectric. Each is started by its intent or built directly. Each test then checks what it
 * leaves behind: stored switches, started or stopped services, opened activities, posted
 * notifications, logged lines or requests the backend stub received. The tests share only the
 * SPEED pattern; app() and notifications() look up the current application and its notification
 * manager on each call. Several waits use a condition that never holds, only as a fixed pause
 * before the asserts read their effects.
 */
package com.bravidor.speedtestmaster;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import com.bravidor.speedtestmaster.activity.FeedbackActivity;
import com.bravidor.speedtestmaster.activity.SettingActivity;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.core.BoostTask;
import com.bravidor.speedtestmaster.developer.DevSettingActivity;
import com.bravidor.speedtestmaster.fragment.RateDialogFragment;
import com.bravidor.speedtestmaster.localization.LocalizationActivity;
import com.bravidor.speedtestmaster.service.FloatWindowService;
import com.bravidor.speedtestmaster.service.NetWorkStateService;
import com.bravidor.speedtestmaster.toolbox.ToolBoxActivity;
import com.bravidor.speedtestmaster.view.FloatWindowManager;
import com.bravidor.speedtestmaster.view.FloatWindowSmallView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older settings screens, the float window and the network-change service, each started by
 * its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsAndServicesTest extends AppTestBase {
    /**
     * Matches a whole speed string as the float window and notification print it: digits and dots,
     * then B, kB, MB or G, then "/s". "12.5kB/s" and "3MB/s" match; "12.5 kB/s" (with a space) and
     * "1GB/s" do not, because after G the pattern needs "/s" at once.
     */
    private static final String SPEED = "[0-9.]+(B|kB|MB|G)/s";

    /**
     * Looked up on every call rather than kept in a field, so each test reads the application
     * Robolectric set up for that test.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Posted notifications are read through this manager's shadow, by id.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void settingScreenSwitchesRunTheServiceAndTheUnitChoiceIsTheAppsUnit() throws Exception {
        SettingActivity screen = AppDriver.start(SettingActivity.class, new Intent(app(), SettingActivity.class)).get();
        SwitchCompat floatSwitch = screen.findViewById(R.id.float_switch);
        SwitchCompat statusBar = screen.findViewById(R.id.status_bar_switch);
        // The switch must start off, so that turning it on below is a change the screen has to
        // react to.
        assertFalse(floatSwitch.isChecked());

        // Turning the switch on must both store true under the key "float" and start
        // FloatWindowService.
        floatSwitch.setChecked(true);
        // The condition never holds, so the call serves only as a 100 ms pause; its result is
        // ignored.
        AppDriver.waitFor(() -> false, 100);
        assertTrue(SpeedTestApplication.loadFloatWindowStatus(app(), "float"));
        // getNextStartedService removes and returns the earliest service intent the screen
        // started, so this is the first since launch.
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());

        // Status bar on, float off, then status bar off: after this sequence the status-bar flag
        // must be stored false and the float service stopped.
        statusBar.setChecked(true);
        floatSwitch.setChecked(false);
        statusBar.setChecked(false);
        AppDriver.waitFor(() -> false, 100);
        assertFalse(SpeedTestApplication.loadStatusBar(app(), "statusbar"));
        // getNextStoppedService pops the earliest stop request, which has to name
        // FloatWindowService.
        assertEquals(FloatWindowService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());

        // kB/s in the spinner is the unit the current screens show.
        ((AppCompatSpinner) screen.findViewById(R.id.unit_spinner)).setSelection(0);
        AppDriver.waitFor(() -> false, 100);
        // The spinner writes through to the app-wide UnitStateFactory, not to a value held by the
        // screen.
        assertEquals(UnitState.UNIT_STATE_KBPS, UnitStateFactory.getUnitState().getState());
    }

    @Test
    public void floatWindowShowsTheLiveSpeedAndTheStatusBarItsNotification() throws Exception {
        // Both flags are stored before the service starts, so its first command finds the float
        // window and the status-bar notice switched on.
        SpeedTestApplication.saveFloatWindowStatus(app(), "float", true);
        SpeedTestApplication.saveFloatWindowStatus(app(), "statusbar", true);
        // startCommand(0, 1) calls onStartCommand after create() with no flags and start id 1.
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager keeps every view added to it; the float view is picked out of
        // them by its type.
        ShadowWindowManagerImpl shadow = Shadow.extract(windows);
        // Polled for up to 3 s, because the window may be added after the start command returns.
        assertTrue(AppDriver.waitFor(() -> FloatWindowManager.isShowing(), 3000));
        FloatWindowSmallView view = (FloatWindowSmallView) shadow.getViews().stream()
                .filter(v -> v instanceof FloatWindowSmallView).findFirst().get();
        TextView speed = view.findViewById(R.id.netSpeedTextView);
        // The label must come to hold a reading in the SPEED form within 4 s. This shows that the
        // service samples traffic and updates the view.
        assertTrue(AppDriver.waitFor(() -> speed.getText().toString().matches(SPEED), 4000));

        // With another app in front (this app's process runs only its service), a tap on the
        // window opens the app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        // Only this one process is reported to the activity manager, and its importance is the
        // service level rather than foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // A down and an up at the same point, 50 ms apart with no move between them, so the view
        // takes the gesture as a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The activity is started from the application context, so the application's shadow
        // records the intent, not an activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SpeedTestActivity.class.getName(), opened.getComponent().getClassName());

        // Notification 1 must read like "Up 1.2kB/s Down 3MB/s"; " +" needs at least one space
        // before Down. A missing text becomes "null" through String.valueOf, which never matches,
        // so polling goes on.
        assertTrue(AppDriver.waitFor(() -> shadowOf(notifications()).getNotification(1) != null
                && String.valueOf(shadowOf(notifications()).getNotification(1).extras
                .getCharSequence(Notification.EXTRA_TEXT)).matches("Up " + SPEED + " +Down " + SPEED), 4000));
    }

    @Test
    public void networkStateServiceTellsOfANewNetworkWhileTheAppIsInTheBackground() throws Exception {
        // Started and then paused and stopped, so no screen of the app is in front when the
        // network changes.
        ActivityController<ToolBoxActivity> tools = AppDriver.start(ToolBoxActivity.class, new Intent(app(), ToolBoxActivity.class));
        // The service is only created, not started; the callbacks invoked below are the ones
        // registered by this point.
        Robolectric.buildService(NetWorkStateService.class).create();
        tools.pause().stop();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager manager = (ConnectivityManager) tools.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected wifi info goes on the application's manager and on the one the
        // activity context returns, so whichever the service queries reports wifi.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        // Every registered callback is told that a network became available, as the system would
        // on a change.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(11));
        }
        assertTrue(AppDriver.waitFor(() -> shadowOf(notifications()).getNotification(1) != null, 2000));
        Notification notice = shadowOf(notifications()).getNotification(1);
        // Only the "Connected to " prefix is fixed; the rest of the text is not checked.
        assertTrue(String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Connected to "));
        // The intent saved inside the PendingIntent shows that tapping the notice opens
        // SpeedTestActivity.
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rateDialogSendsFiveStarsToTheMarketAndFewerToFeedback() throws Exception {
        // The same flow runs for five stars and for three, each on a fresh host activity, so an
        // intent started in the first pass can't be popped in the second.
        for (int star : new int[]{5, 3}) {
            FragmentActivity host = AppDriver.start(FragmentActivity.class, new Intent(app(), FragmentActivity.class)).get();
            RateDialogFragment dialog = new RateDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("fromHome", false);
            dialog.setArguments(args);
            // showAllowingStateLoss commits without the saved-state check; the dialog is created
            // after the transaction runs, hence the wait for getDialog.
            dialog.showAllowingStateLoss(host.getSupportFragmentManager(), "rate");
            AppDriver.waitFor(() -> dialog.getDialog() != null, 1000);
            // Only the tapped star view is chosen per pass; that single click decides where the
            // user is sent.
            View stars = dialog.getDialog().findViewById(star == 5 ? R.id.vStar5 : R.id.vStar3);
            stars.performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            if (star == 5) {
                // Five stars open an ACTION_VIEW intent whose data string contains the package
                // name; three stars open FeedbackActivity instead.
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertTrue(next.getDataString().contains(app().getPackageName()));
            } else {
                assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void boostReportsTheMemoryAndRecordsItsTime() throws Exception {
        // Holds the first callback value so it can be asserted after run() returns.
        AtomicReference<String> memory = new AtomicReference<>();
        // 4L << 30 is 4 × 2^30 = 4,294,967,296, passed as the task's long argument. run() is
        // called directly on the test thread, and only memoryAfterBooster of the three callback
        // values is kept.
        new BoostTask(app(), 4L << 30, (memoryAfterBooster, processes, released) -> memory.set(memoryAfterBooster)).run();
        // Expects a size, a slash, then a figure in G, e.g. "512MB/4.0G"; the message argument
        // prints the real string if it fails.
        assertTrue(memory.get(), memory.get().matches("[0-9.]+(B|kB|MB|G)/[0-9.]+G"));
        // last_boost_time must be within 5 s of now, which shows this run wrote it rather than an
        // earlier one.
        assertTrue(System.currentTimeMillis() - com.bravidor.speedtestmaster.utils.SharedPreferenceUtil.getLongParam(app(), "last_boost_time") < 5000);
    }

    @Test
    public void devSettingsLooksUpTheExternalAddress() throws Exception {
        DevSettingActivity screen = AppDriver.start(DevSettingActivity.class, new Intent(app(), DevSettingActivity.class)).get();
        // The lookup is started by clicking the row labelled External IP.
        AppDriver.tap(screen.getWindow().getDecorView(), "External IP");
        // The result is visible only in the log, so the DevSettingActivity tag is polled for the
        // exact line for up to 5 s.
        assertTrue(AppDriver.waitFor(() -> ShadowLog.getLogsForTag("DevSettingActivity").stream()
                .anyMatch(log -> log.msg.equals("==========>ExternalIp:127.0.0.1")), 5000));
    }

    @Test
    public void localizationListsTheChecksAndThanksAndSubmitsAReport() throws Exception {
        LocalizationActivity screen = AppDriver.start(LocalizationActivity.class, new Intent(app(), LocalizationActivity.class)).get();
        // Used as a pause of 200 ms, so the credits list is filled before its texts are read.
        AppDriver.waitFor(() -> false, 200);
        View root = screen.findViewById(R.id.root);
        // The list of visible strings under root must include the pt-BR translator credit.
        assertTrue(AppDriver.texts(root).contains("pt-BR translator"));
        // A row whose original is no known text is not sent, and what the user typed stays.
        ((TextView) root.findViewById(R.id.original)).setText("Not a known text");
        ((TextView) root.findViewById(R.id.suggestion)).setText("Texto");
        root.findViewById(R.id.submit).performClick();
        // A dialog may or may not show for the unknown row; if one does, its positive button is
        // pressed so the flow goes on.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The typed original is still in the field, so the rejected row was neither sent nor
        // cleared.
        assertEquals("Not a known text", ((TextView) root.findViewById(R.id.original)).getText().toString());
        ((TextView) root.findViewById(R.id.original)).setText("Settings");
        ((TextView) root.findViewById(R.id.suggestion)).setText("Configurações");
        // With a known original, submit now opens a dialog that asks for a name.
        root.findViewById(R.id.submit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.name)).setText("tester");
        // Confirming posts the report; the stub records each POST body under its path.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendStub backend = AppDriver.backend();
        // The post happens in the background, so the recorded bodies for /st/v2/reports/ are
        // polled for up to 5 s.
        assertTrue(AppDriver.waitFor(() -> !backend.engines.posted("/st/v2/reports/").isEmpty(), 5000));
        // report_data carries the nickname and a resources array; the first entry's suggestion
        // must be the text typed for Settings.
        JsonObject data = backend.engines.posted("/st/v2/reports/").get(0).getAsJsonObject("report_data");
        assertEquals("tester", data.get("user_nick_name").getAsString());
        assertEquals("Configurações", data.getAsJsonArray("resources").get(0).getAsJsonObject().get("suggestion").getAsString());
    }
}
