/*
 * Checks the daily test allowance that RewardManager derives from the stored user, and how a
 * rewarded ad adds to it. The allowance is reset by moving the user's last consume time back a
 * day. consume lowers the count and addReward raises it. The second test drains the allowance to
 * zero, then reaches the start button through the real screens with the ad SDK set to fill.
 */
package com.bravidor.speedtestmaster;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.base.reward.RewardManager;
import com.bravidor.speedtestmaster.db.User;
import com.bravidor.speedtestmaster.db.Users;
import com.bravidor.speedtestmaster.popup.RewardDialog;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A free user (here: the classic Chinese build) has free_count tests a day; a rewarded ad adds
 * reward_count more.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeTestLimitTest extends AppTestBase {

    /**
     * A test below switches test fill on, and turning it off after every test keeps later tests
     * from getting filled ads.
     */
    @After
    public void noFill() {
        TTAdSdk.setTestFill(false);
    }

    @Test
    public void eachTestUsesOneCountARewardAddsThreeAndANewDayStartsAgain() {
        RewardManager rewards = RewardManager.getInstance();
        // With the last test a day back, getCountLeft starts from the full daily count, 5 here.
        lastTestYesterday();
        assertEquals(5, rewards.getCountLeft());
        rewards.consume();
        rewards.consume();
        // Two consumes take 5 down to 3.
        assertEquals(3, rewards.getCountLeft());
        rewards.addReward();
        // One reward adds 3, so 3 becomes 6.
        assertEquals(6, rewards.getCountLeft());
        lastTestYesterday();
        // A new day resets to 5 rather than keeping 6, so the reward does not carry over.
        assertEquals(5, rewards.getCountLeft());
    }

    private static void lastTestYesterday() {
        User user = Users.getInstance().getUser();
        // 24 * 3600 * 1000 is 86,400,000 ms, one day, computed as a long because of the last
        // factor.
        user.setLastConsumeTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // The changed time is written back through updateUser before the allowance is read again.
        Users.getInstance().updateUser(user);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void whenNoTestIsLeftStartOffersTheRewardedAdWhichAddsTests() throws Exception {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        // Consumes until getCountLeft reports 0, whatever the daily count is in this locale.
        while (RewardManager.getInstance().getCountLeft() > 0) {
            RewardManager.getInstance().consume();
        }
        // The rewarded ad must fill, or watch_video would never be enabled below.
        TTAdSdk.setTestFill(true);
        // Pointing the launcher intent at MainActivity skips the splash and its ad.
        MainActivity main = AppDriver.startMain(AppDriver.launcherIntent()
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Fragment test = AppDriver.selectTab(main, R.id.navigation_speedtest, "test");
        // The condition never holds, so this only gives the tab a second to settle before the tap.
        AppDriver.waitFor(() -> false, 1000);
        test.getView().findViewById(R.id.start_button).performClick();
        AppDriver.waitFor(() -> false, 300);

        // With no tests left, the tap must open the reward offer instead of starting a speed test.
        assertFalse("no test may start", main.isSpeedTestRunning());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog && dialog.isShowing());
        // The test waits up to 5 seconds for watch_video to become enabled before tapping it.
        assertTrue(AppDriver.waitFor(() -> dialog.findViewById(R.id.watch_video).isEnabled(), 5000));
        dialog.findViewById(R.id.watch_video).performClick();
        assertTrue(AppDriver.waitFor(() -> !dialog.isShowing(), 5000));
        // From 0 left, one watched ad gives 3.
        assertEquals(3, RewardManager.getInstance().getCountLeft());
    }
}
