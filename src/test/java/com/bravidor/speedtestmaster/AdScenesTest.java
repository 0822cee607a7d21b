/*
 * Runs the current ad scenes under Robolectric with the ad SDK's fill switched on or off: the
 * splash ad with its skip countdown, the result-page interstitial with its every-second-test
 * rhythm and 30-second limit, the result page's native ad, and the online-version check that takes
 * the ads away. Impressions and refusals are read from the analytics log under the tag "FA".
 * finishATest stands in for a real speed test by sending the finished-test message, so each test
 * controls exactly how many results occur. Fill, the cached ads, the online version and Cheater's
 * removal verdict are shared state, set before each test and restored after it.
 */
package com.bravidor.speedtestmaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.activity.SplashActivity;
import com.bravidor.speedtestmaster.ad.AdHelper;
import com.bravidor.speedtestmaster.ad.AdManager;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.ad.AdStatus;
import com.bravidor.speedtestmaster.base.Cheater;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.event.MessageDispatcher;
import com.bravidor.speedtestmaster.result.base.SpeedTestResult;
import com.bravidor.speedtestmaster.resultui.SpeedTestResultFragment;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each ad scene of the current stack shows the ad stand-in's placeholder from its own screen when
 * the SDK fills, and nothing when it does not; the interstitial's 30-second interval and
 * every-second-test rhythm; the online-version check that takes the splash ad and cached ads away.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScenesTest extends AppTestBase {

    @Before
    public void freshAds() {
        // With the consent flag false, the main screen opens without the consent dialog in front
        // of it.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        // Ads cached by an earlier test would otherwise count as fill in this one.
        AdHelper.clearAdCache();
    }

    @After
    public void restore() throws Exception {
        // Every test ends with fill off, so a test that needs fill must switch it on itself.
        TTAdSdk.setTestFill(false);
        AppDriver.backend().setOnlineVersion("5.21.2");
        // The version check's verdict lasts for the process; the next start is a new process.
        Field removal = Cheater.class.getDeclaredField("isNeedRemoveAd");
        // The field is private, so it is reached by reflection; resetting it to false lets the
        // next test start as though no version check had removed ads.
        removal.setAccessible(true);
        removal.setBoolean(Cheater.getInstance(), false);
    }

    @Test
    public void splashShowsItsFilledAdWithTheSkipCountdownThenMain() throws Exception {
        // Cheater's splash verdict is awaited first, because the splash screen finishes straight
        // away when splash ads are off (see the last test).
        assertTrue(AppDriver.waitFor(() -> Cheater.getInstance().isShowSplash(), 5000));
        TTAdSdk.setTestFill(true);
        SplashActivity splash = AppDriver.start(SplashActivity.class, AppDriver.launcherIntent()).get();
        ViewGroup container = splash.findViewById(R.id.ad_container);
        TextView skip = splash.findViewById(R.id.btn_skip);
        // The ad arrives asynchronously, so the looper runs until it is shown or 3 s pass.
        assertTrue(AppDriver.waitFor(() -> showsAd(container), 3000));
        // The countdown is read right after the ad appears, while it still shows its first value,
        // 3.
        assertEquals(splash.getString(R.string.skip) + " (3)", skip.getText().toString());
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue(AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAFinishedTestTheInterstitialShowsAtMostOnceIn30SecondsAndTheResultPageShowsTheNativeAd() throws Exception {
        TTAdSdk.setTestFill(true);
        MainActivity main = AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // Every second finished test tries the interstitial; its first try starts the load.
        for (int i = 0; i < 4 && !shown(AdScene.INTERSTITIAL_RESULT); i++) {
            finishATest(main);
        }
        assertTrue(shown(AdScene.INTERSTITIAL_RESULT));
        // The result page of the last finished test is now showing.
        View adContainer = resultPage(main).getView().findViewById(R.id.adContainer);
        assertTrue(AppDriver.waitFor(() -> showsAd(adContainer), 3000));

        // The next try comes with the second test after; within 30 s it is refused.
        finishATest(main);
        // The next test is off the rhythm, so it makes no try and is not refused.
        assertFalse(refused());
        finishATest(main);
        // The test after that tries within 30 s of the impression and is refused with the
        // frequency-limit code.
        assertTrue(refused());
        // Exactly one impression in total, so the refusal really kept the ad from showing.
        assertEquals(1, shows(AdScene.INTERSTITIAL_RESULT));
    }

    private static boolean refused() {
        // A refusal shows up as an "ad_about_to_show" event for the interstitial's unit that
        // carries the frequency-limit status code.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("ad_about_to_show")
                && log.msg.contains(AdScene.INTERSTITIAL_RESULT.getUnitId())
                && log.msg.contains("code=" + AdStatus.FREQUENCY_LIMIT.getCode()));
    }

    @Test
    public void withoutFillNoSceneShowsAnAd() throws Exception {
        // Fill stays off here, as restore left it.
        MainActivity main = AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // Four finished tests include two interstitial tries, so both the load and a show attempt
        // take place without fill.
        for (int i = 0; i < 4; i++) {
            finishATest(main);
        }
        assertFalse(shown(AdScene.INTERSTITIAL_RESULT));
        assertFalse(showsAd(resultPage(main).getView().findViewById(R.id.adContainer)));
    }

    @Test
    public void aBuildAheadOfTheOnlineVersionGetsNoSplashAdAndLosesItsCachedAds() throws Exception {
        TTAdSdk.setTestFill(true);
        MainActivity main = AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // With fill on, starting the main screen has already cached a rewarded ad.
        assertNotNull(AdManager.getInstance().getCachedAd(AdScene.REWARD.getUnitId()));

        // The online version is older than this build (5.21.2): the check at start says "not online".
        AppDriver.backend().setOnlineVersion("5.21.1");
        // Runs the version check again on demand, now against the older online version.
        Cheater.getInstance().autoConfig(main);
        // The verdict changes asynchronously once the backend has answered.
        assertTrue(AppDriver.waitFor(() -> !Cheater.getInstance().isShowSplash(), 5000));
        // Ads that were already cached are dropped, not just future ones.
        assertNull(AdManager.getInstance().getCachedAd(AdScene.REWARD.getUnitId()));

        SplashActivity splash = AppDriver.start(SplashActivity.class, AppDriver.launcherIntent()).get();
        // The splash screen finishes at once, yet still hands over to MainActivity.
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // No splash ad was loaded either.
        assertNull(AdManager.getInstance().getCachedAd(AdScene.SPLASH.getUnitId()));
    }

    /** The Test tab's message for a finished test, as SpeedTestFragment.onTestSucceeded sends it. */
    private static SpeedTestResultFragment finishATest(MainActivity main) throws Exception {
        // A result page that is still open is closed with back first, so the wait below sees a new
        // page appear.
        if (resultPage(main) != null) {
            main.onBackPressed();
            // This wait's result is ignored; the wait after the message is the real check.
            AppDriver.waitFor(() -> resultPage(main) == null, 2000);
        }
        Record record = new Record();
        record.setTime(new Date());
        record.setDownloadSpeed(1310720L);
        record.setUploadSpeed(327680L);
        MessageDispatcher.getInstance().sendMessage(100001, new SpeedTestResult.Builder().setRecord(record).build());
        assertTrue(AppDriver.waitFor(() -> resultPage(main) instanceof SpeedTestResultFragment, 3000));
        // The condition never holds, so this always idles the looper for the full 300 ms and lets
        // work that the result page started run.
        AppDriver.waitFor(() -> false, 300);
        return (SpeedTestResultFragment) resultPage(main);
    }

    private static Fragment resultPage(MainActivity main) {
        // This is null when no result page is open.
        return main.getSupportFragmentManager().findFragmentById(R.id.test_result_fragment_container);
    }

    private static boolean shown(AdScene scene) {
        return shows(scene) > 0;
    }

    /** The app logs each impression with the scene's unit id through its analytics. */
    private static long shows(AdScene scene) {
        // Each log line under "FA" that holds both "ad_impression_c" and the scene's unit id
        // counts as one impression.
        return ShadowLog.getLogsForTag("FA").stream().filter(log ->
                log.msg.contains("ad_impression_c") && log.msg.contains(scene.getUnitId())).count();
    }

    /** Whether the ad stand-in's placeholder ("Ad") is shown inside the view. */
    static boolean showsAd(View view) {
        // An "Ad" text counts only if isShown is true, which requires the view and every ancestor
        // to be visible and attached to a window.
        if (view instanceof TextView && "Ad".contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        // The search is depth-first and returns at the first shown match.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsAd(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        // A null view, a non-group view or any other text view ends here with false.
        return false;
    }
}
