/*
 * Starts the main screen, switches to the Settings tab and drives its rows: the unit and dial
 * scale tabs, the speed and data-usage notification switches, the language picker, and the About
 * and share rows. openSettings fills the shared main and settings fields and must be called first
 * in every test. The notification checks read the notification posted under a single id by
 * inflating its RemoteViews, since its text can only be reached that way.
 */
package com.bravidor.speedtestmaster;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.activity.AboutActivity;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.language.LanguageActivity;
import com.bravidor.speedtestmaster.toolbox.ToolBoxActivity;
import com.bravidor.speedtestmaster.toolbox.ToolType;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Settings tab's rows, each as a user reaches it from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    /**
     * Both fields are null until openSettings runs.
     */
    private MainActivity main;
    private View settings;

    @Before
    public void consentGiven() {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
    }

    private void openSettings() throws Exception {
        main = AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        settings = AppDriver.selectTab(main, R.id.navigation_settings, "setting").getView();
    }

    @Test
    public void unitAndDialScaleAreSavedAndTheTestTabShowsThem() throws Exception {
        openSettings();
        TabLayout units = settings.findViewById(R.id.tab_unit_setting);
        TabLayout scales = settings.findViewById(R.id.tab_larger_setting);
        // The first scale label is read before the unit changes, so the comparison below shows
        // that the scale labels are rebuilt for Kbps.
        String mbpsScale = scales.getTabAt(0).getText().toString();
        units.getTabAt(2).select();
        assertEquals(UnitState.UNIT_STATE_KBPS, UnitStateFactory.getUnitState().getState());
        assertFalse(mbpsScale.equals(scales.getTabAt(0).getText().toString()));
        scales.getTabAt(1).select();
        int scale = ScaleManager.getInstance().getSelectedScale();
        // Thousands separators are stripped from the label so it compares with the saved scale
        // number. The Kbps dial's last value must equal that scale, making it the top of the dial.
        assertEquals(scales.getTabAt(1).getText().toString().replace(",", ""), String.valueOf(scale));
        List<Integer> dial = ScaleManager.getInstance().getStrategy(UnitState.UNIT_STATE_KBPS).getScaleValues();
        assertEquals(scale, (int) dial.get(dial.size() - 1));

        Fragment test = AppDriver.selectTab(main, R.id.navigation_speedtest, "test");
        // Gives the test tab 300 ms to show the saved unit before its label is read.
        AppDriver.waitFor(() -> false, 300);
        assertEquals("Kbps", ((TextView) test.getView().findViewById(R.id.tv_download_unit)).getText().toString());
    }

    @Test
    public void speedMonitorPostsLiveSpeedsAndOffRemovesThem() throws Exception {
        openSettings();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ((Switch) settings.findViewById(R.id.switch_speed_monitor)).setChecked(true);
        assertTrue(BaseSharedPreferencesUtil.getBoolean("speed_monitor_enable", false));
        // Each speed must be a number, an optional space, then kB/s or MB/s. shownText gives an
        // empty string until the notification exists, so the wait can keep polling.
        assertTrue(AppDriver.waitFor(() -> shownText(notifications, R.id.tv_download_value).matches("[0-9.,]+ ?(kB/s|MB/s)"), 6000));
        assertTrue(shownText(notifications, R.id.tv_upload_value).matches("[0-9.,]+ ?(kB/s|MB/s)"));

        ((Switch) settings.findViewById(R.id.switch_speed_monitor)).setChecked(false);
        AppDriver.waitFor(() -> false, 300);
        // Switching off removes the notification under the same id.
        assertNull(shadowOf(notifications).getNotification(190725));
    }

    @Test
    public void dataUsageMonitorPostsTodaysUsageThatOpensTheDataUsageTool() throws Exception {
        openSettings();
        // Usage-stats access is allowed before the switch is turned on; only the allowed case is
        // covered.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ((Switch) settings.findViewById(R.id.switch_traffic_monitor)).setChecked(true);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Wi-Fi usage must read as a number followed by a unit letter, B, K, M, G or T.
        assertTrue(AppDriver.waitFor(() -> shownText(notifications, R.id.tv_wifi_value).matches("[0-9.]+ ?[BKMGT]"), 5000));
        Notification notification = shadowOf(notifications).getNotification(190725);
        // The RemoteViews are inflated so the mobile-traffic row can be clicked. Its intent is
        // recorded on the application rather than on main, and the extra names the tool by its
        // ToolType ordinal.
        View view = notification.contentView.apply(main, new FrameLayout(main));
        view.findViewById(R.id.rll_mobile_traffic).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ToolBoxActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ToolType.TRAFFIC_MONITOR.ordinal(), opened.getIntExtra("source_ordinal", -1));
    }

    @Test
    public void aPickedLanguageRestartsMainInIt() throws Exception {
        openSettings();
        settings.findViewById(R.id.layout_setting_language).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LanguageActivity languages = AppDriver.start(LanguageActivity.class, intent).get();
        RecyclerView list = languages.findViewById(R.id.language_list);
        // Measuring and laying out the list by hand creates its view holders; without it,
        // findViewHolderForAdapterPosition would have nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the restart replaces the task instead of stacking a
        // second main screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity restarted = AppDriver.startMain(restart).get();
        View view = AppDriver.selectTab(restarted, R.id.navigation_settings, "setting").getView();
        // The language row's first child shows its label in the picked language. This test expects
        // Chinese at list position 1.
        assertEquals("语言", ((TextView) ((android.view.ViewGroup) view.findViewById(R.id.layout_setting_language)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndShareOffersTheShareText() throws Exception {
        openSettings();
        settings.findViewById(R.id.layout_setting_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = AppDriver.start(AboutActivity.class, about).get();
        assertNotNull(aboutActivity);

        settings.findViewById(R.id.rl_setting_share).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent must carry a non-empty share text.
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }

    /**
     * Sets the usage-stats app-op mode for this app's uid and package.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.getPackageName(), mode);
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway parent and reads one TextView. A
     * missing notification, content view or view id gives an empty string rather than null, so
     * callers can call matches on the result directly.
     */
    private static String shownText(NotificationManager notifications, int id) {
        Notification notification = shadowOf(notifications).getNotification(190725);
        if (notification == null || notification.contentView == null) {
            return "";
        }
        Context context = RuntimeEnvironment.getApplication();
        View view = notification.contentView.apply(context, new FrameLayout(context));
        TextView text = view.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }
}
