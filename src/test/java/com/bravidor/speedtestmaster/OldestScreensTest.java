/*
 * Opens each remaining screen of the older app the way the system would, by an intent naming the
 * class, and checks what it shows or does. open sets the class on the intent it is given, keeping
 * any extras already put on it, and text reads a TextView by id. The main screen's sites and more
 * tabs are driven through their own fragments, found by tag. The test waits on view changes to
 * know when an asynchronous test has ended. Settings screens are checked both on screen and in the
 * stores they write to.
 */
package com.bravidor.speedtestmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.gui.activity.App;
import com.bravidor.speedtest.gui.activity.ChooseLanguageActivity;
import com.bravidor.speedtest.gui.activity.FaceBookAccountActivity;
import com.bravidor.speedtest.gui.activity.FloatWindowSwitchActivity;
import com.bravidor.speedtest.gui.activity.MainActivity;
import com.bravidor.speedtest.gui.activity.NetWorkActivity;
import com.bravidor.speedtest.gui.activity.SetUpActivity;
import com.bravidor.speedtest.gui.activity.ShareComponentAccountActivity;
import com.bravidor.speedtest.gui.activity.ShareResultActivity;
import com.bravidor.speedtest.gui.activity.SplashActivity;
import com.bravidor.speedtest.gui.activity.TestSpeedHistoryDetailActivity;
import com.bravidor.speedtest.gui.activity.WifiAnalysisActivity;
import com.bravidor.speedtest.gui.activity.action.AccountManager;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each other screen of the oldest app version, started by its intent as the host would, with its
 * content; the site and toolbox tabs doing their jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class OldestScreensTest extends AppTestBase {
    /**
     * setClass changes and returns the same Intent, so a caller's extras travel with it and one
     * intent can be reused for another screen.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return AppDriver.start(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * These values make the formatted text predictable: 1310720 shows as "10.00Mbps", 131072 as
     * "1.00Mbps", latency 25 as "25.0ms", and net type 2 as the Wi-Fi label.
     */
    private static Record record() {
        Record record = new Record();
        record.setDownloadSpeed(1310720f);
        record.setUploadSpeed(131072f);
        record.setLatency(25f);
        record.setRank(420);
        record.setNetType((short) 2);
        record.setAddress("Home");
        return record;
    }

    @Test
    public void splashOpensTheMainScreen() throws Exception {
        SplashActivity splash = open(SplashActivity.class, new Intent());
        // The splash screen moves on by itself; within five seconds it must queue the main screen
        // and be finishing.
        assertTrue(AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sitesAreTestedAndTheToolboxTestReturnsItsResult() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        View sites = main.getSupportFragmentManager().findFragmentByTag("sites").getView();
        ListView rows = sites.findViewById(R.id.sites_listView1);
        main.findViewById(R.id.main_tab_sites).performClick();
        // The list counts its footer as a child, so more than three children means the three site
        // rows and the footer are laid out.
        assertTrue(AppDriver.waitFor(() -> rows.getChildCount() > 3, 2000));
        assertEquals(3, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        sites.findViewById(R.id.sites_test_textview).performClick();
        TextView again = sites.findViewById(R.id.sites_test_textview);
        // The same button ends up visible with the test-again label, and that change is what shows
        // the site test has finished.
        assertTrue(AppDriver.waitFor(() -> again.getVisibility() == View.VISIBLE, 20000));
        assertEquals(main.getString(R.string.sites_speed_test_testagain), again.getText().toString());
        for (int i = 0; i < 3; i++) {
            String speed = ((TextView) rows.getChildAt(i).findViewById(R.id.site_speed)).getText().toString();
            // Each speed must be a whole number with no leading zero, so a site that measured 0
            // KB/s fails.
            assertTrue(speed, speed.matches("[1-9][0-9]* KB/s"));
        }

        Fragment more = main.getSupportFragmentManager().findFragmentByTag("more");
        main.findViewById(R.id.main_tab_more).performClick();
        assertEquals(2, ((GridView) more.getView().findViewById(R.id.more_gridView)).getAdapter().getCount());
        // Starting the test from the toolbox brings the test tab forward. When the result layout
        // appears, the more tab is showing again and the app's speed test flag has been cleared.
        more.getView().findViewById(R.id.textViewImmediateSpeedtest).performClick();
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("test").isHidden());
        View result = more.getView().findViewById(R.id.more_testResultLayout);
        assertTrue(AppDriver.waitFor(() -> result.getVisibility() == View.VISIBLE, 30000));
        assertFalse(more.isHidden());
        assertTrue(text(main, R.id.more_testResultDownspeed).endsWith("Mbps"));
        assertFalse(App.getInstance().getSpeedTestFlag());
    }

    @Test
    public void settingsScreensSwitchTheirSettings() throws Exception {
        SetUpActivity setup = open(SetUpActivity.class, new Intent());
        assertEquals("Mbps", text(setup, R.id.more_switchunit_status));
        setup.findViewById(R.id.more_switchunit).performClick();
        assertEquals("Kbps", text(setup, R.id.more_switchunit_status));
        // One click moves the unit from Mbps to Kbps, and the stored unit state must follow.
        assertEquals(UnitState.UNIT_STATE_KBPS, UnitStateFactory.getUnitState().getState());
        setup.findViewById(R.id.more_float_window).performClick();
        // The float window row starts its screen with type 0; the default of -1 makes a missing
        // extra fail.
        assertEquals(0, shadowOf(setup).getNextStartedActivity().getIntExtra("type", -1));

        FloatWindowSwitchActivity floatWindow = open(FloatWindowSwitchActivity.class, new Intent().putExtra("type", 0));
        assertEquals(floatWindow.getString(R.string.float_window_setting_item_float_window_title),
                text(floatWindow, R.id.float_window_switch_title));
        floatWindow.findViewById(R.id.row).performClick();
        assertTrue(((CheckedTextView) floatWindow.findViewById(R.id.item_switch)).isChecked());
        // The condition never holds, so this only pauses 100 ms before the saved switch state is
        // read.
        AppDriver.waitFor(() -> false, 100);
        assertTrue(App.loadFloatWindowStatus(floatWindow, "float"));

        ChooseLanguageActivity language = open(ChooseLanguageActivity.class, new Intent());
        language.findViewById(R.id.choose_english_layout).performClick();
        assertEquals(View.VISIBLE, language.findViewById(R.id.choose_english_checkmark).getVisibility());
        // Choosing English shows its checkmark and is stored as the account language.
        assertEquals(AccountManager.LANGUAGE_ENGLISH, AccountManager.getInstance(language).getLanguage());

        FaceBookAccountActivity facebook = open(FaceBookAccountActivity.class, new Intent());
        facebook.findViewById(R.id.login_button).performClick();
        // Each account button switches to its off label when clicked.
        assertEquals("off", text(facebook, R.id.login_button));
        ShareComponentAccountActivity account = open(ShareComponentAccountActivity.class, new Intent());
        account.findViewById(R.id.wechat_button).performClick();
        assertEquals(account.getString(R.string.account_value_off), text(account, R.id.wechat_button));
    }

    @Test
    public void recordScreensShowTheRecord() {
        Intent withRecord = new Intent().putExtra("record", record());
        ShareResultActivity share = open(ShareResultActivity.class, withRecord);
        assertEquals("10.00Mbps", text(share, R.id.download_speed));
        // The rank is passed into the congratulation string, so the beat text must equal that
        // string formatted with 420.
        assertEquals(share.getString(R.string.congr_beat, 420), text(share, R.id.beat_speed));

        TestSpeedHistoryDetailActivity detail = open(TestSpeedHistoryDetailActivity.class, withRecord);
        assertEquals("1.00Mbps", text(detail, R.id.history_detail_upload_speed));
        assertEquals("25.0ms", text(detail, R.id.history_detail_lateny));
        assertEquals(detail.getString(R.string.net_wifi), text(detail, R.id.history_detail_nettype));

        WifiAnalysisActivity wifi = open(WifiAnalysisActivity.class, new Intent());
        assertEquals(wifi.getString(R.string.wifi_channel), text(wifi, R.id.wifiAnalysisTitleName));
        ((ViewPager) wifi.findViewById(R.id.wifianalysisViewPager)).setCurrentItem(1);
        // The title follows the pager: page 0 shows the channel title and page 1 the hot point
        // title.
        assertEquals(wifi.getString(R.string.wifi_hot_point), text(wifi, R.id.wifiAnalysisTitleName));

        NetWorkActivity network = open(NetWorkActivity.class, new Intent());
        // The network screen immediately hands off to the system wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(network).getNextStartedActivity().getAction());
    }
}
