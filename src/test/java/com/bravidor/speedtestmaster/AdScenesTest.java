package com.bravidor.speedtestmaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.activity.SplashActivity;
import com.bravidor.speedtestmaster.ad.AdHelper;
import com.bravidor.speedtestmaster.ad.AdScene;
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

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each ad scene of the current stack shows the ad stand-in's placeholder from its own screen when
 * the SDK fills, and nothing when it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScenesTest extends AppTestBase {

    @Before
    public void freshAds() {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        AdHelper.clearAdCache();
    }

    @After
    public void noFill() {
        TTAdSdk.setTestFill(false);
    }

    @Test
    public void splashShowsItsFilledAdWithTheSkipCountdownThenMain() throws Exception {
        assertTrue(AppDriver.waitFor(() -> Cheater.getInstance().isShowSplash(), 5000));
        TTAdSdk.setTestFill(true);
        SplashActivity splash = AppDriver.start(SplashActivity.class, AppDriver.launcherIntent()).get();
        ViewGroup container = splash.findViewById(R.id.ad_container);
        TextView skip = splash.findViewById(R.id.btn_skip);
        assertTrue(AppDriver.waitFor(() -> showsAd(container), 3000));
        assertEquals(splash.getString(R.string.skip) + " (3)", skip.getText().toString());
        assertTrue(AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAFinishedTestTheInterstitialShowsAndTheResultPageShowsTheNativeAd() throws Exception {
        TTAdSdk.setTestFill(true);
        MainActivity main = AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // Every second finished test tries the interstitial; its first try starts the load.
        for (int i = 0; i < 4 && !shown(AdScene.INTERSTITIAL_RESULT); i++) {
            finishATest(main);
        }
        assertTrue(shown(AdScene.INTERSTITIAL_RESULT));
        View adContainer = resultPage(main).getView().findViewById(R.id.adContainer);
        assertTrue(AppDriver.waitFor(() -> showsAd(adContainer), 3000));
    }

    @Test
    public void withoutFillNoSceneShowsAnAd() throws Exception {
        MainActivity main = AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        for (int i = 0; i < 4; i++) {
            finishATest(main);
        }
        assertFalse(shown(AdScene.INTERSTITIAL_RESULT));
        assertFalse(showsAd(resultPage(main).getView().findViewById(R.id.adContainer)));
    }

    /** The Test tab's message for a finished test, as SpeedTestFragment.onTestSucceeded sends it. */
    static SpeedTestResultFragment finishATest(MainActivity main) throws Exception {
        if (resultPage(main) != null) {
            main.onBackPressed();
            AppDriver.waitFor(() -> resultPage(main) == null, 2000);
        }
        Record record = new Record();
        record.setTime(new Date());
        record.setDownloadSpeed(1310720L);
        record.setUploadSpeed(327680L);
        MessageDispatcher.getInstance().sendMessage(100001, new SpeedTestResult.Builder().setRecord(record).build());
        assertTrue(AppDriver.waitFor(() -> resultPage(main) instanceof SpeedTestResultFragment, 3000));
        AppDriver.waitFor(() -> false, 300);
        return (SpeedTestResultFragment) resultPage(main);
    }

    private static Fragment resultPage(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.test_result_fragment_container);
    }

    /** The app logs each impression with the scene's unit id through its analytics. */
    private static boolean shown(AdScene scene) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(log ->
                log.msg.contains("ad_impression_c") && log.msg.contains(scene.getUnitId()));
    }

    /** Whether the ad stand-in's placeholder ("Ad") is shown inside the view. */
    static boolean showsAd(View view) {
        if (view instanceof TextView && "Ad".contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsAd(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
