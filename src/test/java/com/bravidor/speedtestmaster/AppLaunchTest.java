/*
 * Drives a cold start under Robolectric, from the launcher intent through the splash screen into
 * the main screen, and checks what that start sets up. The first test covers a first launch: the
 * consent dialog, activation and config loading from the backend, the four bottom tabs and a
 * scheduled job. The second test starts with consent already given and follows the splash ad path.
 * Both read the splash's started intents with getNextStartedActivity, which removes an intent from
 * the queue, so a null on the following call proves the main screen was started just once.
 */
package com.bravidor.speedtestmaster;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.activity.SplashActivity;
import com.bravidor.speedtestmaster.app.ConsentDialog;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.Cheater;
import com.bravidor.speedtestmaster.history.HistoryFragment;
import com.bravidor.speedtestmaster.home.SettingsFragment;
import com.bravidor.speedtestmaster.home.SpeedTestFragment;
import com.bravidor.speedtestmaster.toolbox.ToolboxFragment;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest extends AppTestBase {


    @Test
    public void launcherStartsMainOnceAndMainShowsItsFourTabs() throws Exception {
        // The runner must build the app's own application class, or
        // SpeedTestApplication.getInstance() below would not reach the app's state.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SpeedTestApplication);
        Intent launch = AppDriver.launcherIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = AppDriver.start(SplashActivity.class, launch).get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The call above already removed the main intent from the queue, so a second start would
        // show up here as a non-null intent.
        assertNull("MainActivity started twice", shadowOf(splash).getNextStartedActivity());

        MainActivity main = AppDriver.startMain(next).get();
        // First launch: the consent dialog is shown until the user agrees.
        Dialog consent = ShadowDialog.getLatestDialog();
        // Nothing marks consent as given before this test, so the dialog must be showing on this
        // first launch.
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.atvAgree).performClick();
        assertFalse(consent.isShowing());
        // After the agree tap, shouldShowDialog must turn false so later starts skip the dialog.
        assertFalse(ConsentDialog.INSTANCE.shouldShowDialog());
        // The start chain's backend calls: activation hands out a user id, the test config loads.
        SpeedTestApplication app = SpeedTestApplication.getInstance();
        // Both steps finish after start-up, so the test polls for up to 5 seconds for a positive
        // stored user id and configStatus reaching 3 instead of asserting at once.
        assertTrue(AppDriver.waitFor(() -> BaseSharedPreferencesUtil.readUserId() > 0 && app.configStatus == 3, 5000));
        assertFalse(app.getTestUrlsConfig().getDownloadUrls().isEmpty());
        // Each tab is reached by its menu id and looked up by its fragment tag, and the returned
        // fragment must be of the matching class.
        Fragment test = AppDriver.selectTab(main, R.id.navigation_speedtest, "test");
        assertTrue(test instanceof SpeedTestFragment);
        assertNotNull(test.getView().findViewById(R.id.start_button));
        assertTrue(AppDriver.selectTab(main, R.id.navigation_history, "history") instanceof HistoryFragment);
        assertTrue(AppDriver.selectTab(main, R.id.navigation_tools, "tools") instanceof ToolboxFragment);
        assertTrue(AppDriver.selectTab(main, R.id.navigation_settings, "setting") instanceof SettingsFragment);
        JobScheduler scheduler = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 1004 must be pending once the main screen is up, without any further action by the
        // test.
        assertNotNull(scheduler.getPendingJob(1004));
    }

    @Test
    public void afterConsentSplashTriesItsAdAndGoesToMainWhenNoneIsFilled() throws Exception {
        // False here means consent was already given, so no consent dialog stands between the
        // splash and the main screen.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        // The online-version check decides whether the splash ad is tried.
        assertTrue(AppDriver.waitFor(() -> Cheater.getInstance().isShowSplash(), 5000));
        SplashActivity splash = AppDriver.start(SplashActivity.class, AppDriver.launcherIntent()).get();
        // A present skip button shows the splash is in its ad layout.
        assertNotNull(splash.findViewById(R.id.btn_skip));
        // With no ad filled, the splash moves on by itself. peekNextStartedActivity waits without
        // removing the intent, so the next line can still take it.
        assertTrue(AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
