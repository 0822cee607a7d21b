/*
 * Walks the app from the launcher's activity through the main tabs, a full speed test, each tool,
 * two settings pages and the premium page, saving a PNG of each screen under target/screens and
 * logging one line per capture. Nothing is asserted and every waitFor result is ignored, so a step
 * that times out still captures whatever is on screen. Screen numbers follow the order reached;
 * the counter screen runs from 9 through the tools and settings pages to the paywall. Both save
 * overloads end in the View one, which draws the view into a bitmap. NATIVE graphics mode lets
 * draw produce real pixels.
 */
package com.bravidor.speedtestmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.resultui.SpeedTestResultFragment;
import com.bravidor.speedtestmaster.toolbox.ToolItemRegistry;
import com.bravidor.speedtestmaster.toolbox.ToolType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: launches the app from its launcher under Robolectric with the backend
 * stand-in running, follows the start chain, and saves a PNG of each screen reached under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * A relative path, resolved against the JVM's working directory; start creates it with mkdirs.
     */
    private static final File SCREENS = new File("target/screens");


    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        Intent launch = AppDriver.launcherIntent();
        // The first activity is loaded by reflection from the class name in the launcher intent,
        // then set up and made visible so it has a size to draw.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().visible().get();
        save(splash, "1-splash");
        // The intent the splash screen started is handed to startMain, so the main screen opens as
        // it would after the splash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = AppDriver.startMain(next).get();
        // Pause so a consent dialog, if the app shows one, has appeared.
        AppDriver.waitFor(() -> false, 1500);
        Dialog consent = ShadowDialog.getLatestDialog();
        // The dialog is captured and agreed to only when one is showing; otherwise this step is
        // skipped.
        if (consent != null && consent.isShowing()) {
            save(consent.getWindow().getDecorView(), "2-main-consent-dialog", consent.getClass().getName());
            consent.findViewById(R.id.atvAgree).performClick();
        }
        save(main, "2-main-test-tab");
        AppDriver.selectTab(main, R.id.navigation_history, "history");
        save(main, "3-main-history-tab");
        AppDriver.selectTab(main, R.id.navigation_tools, "tools");
        save(main, "4-main-tools-tab");
        AppDriver.selectTab(main, R.id.navigation_settings, "setting");
        save(main, "5-main-settings-tab");

        // A whole speed test from the Test tab's start button, against the backend stand-in.
        Fragment test = AppDriver.selectTab(main, R.id.navigation_speedtest, "test");
        AppDriver.waitFor(() -> false, 1000);
        test.getView().findViewById(R.id.start_button).performClick();
        // The 9 s wait puts the capture in the middle of a run.
        AppDriver.waitFor(() -> false, 9000);
        save(main, "6-test-running");
        // Up to 90 s for the result page; if it never comes, the next save captures whatever is
        // shown.
        AppDriver.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.test_result_fragment_container) instanceof SpeedTestResultFragment, 90000);
        save(main, "7-result-page");
        main.onBackPressed();
        AppDriver.selectTab(main, R.id.navigation_history, "history");
        AppDriver.waitFor(() -> false, 1500);
        save(main, "8-history-tab-with-the-result");

        // Each tool of the Tools tab, opened from its tile while the host is on Wi-Fi.
        AppDriver.joinWifi("\"home\"", "00:1a:11:00:00:01", -50, 2437);
        int screen = 9;
        // Iterates a copy of the registry's items. Each tool is opened from its tile, captured
        // after 3 s and finished before the next one opens.
        for (ToolType tool : new ArrayList<>(ToolItemRegistry.INSTANCE.getItems())) {
            Activity opened = AppDriver.tapTool(main, tool);
            AppDriver.waitFor(() -> false, 3000);
            save(opened, (screen++) + "-tool-" + tool.getKey());
            opened.finish();
        }
        // Settings tab: the screens its language and about rows open.
        View settings = AppDriver.selectTab(main, R.id.navigation_settings, "setting").getView();
        // Drains the activities main has started so far, so the getNextStartedActivity call after
        // each row click returns that row's intent and not an older one.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        for (int row : new int[]{R.id.layout_setting_language, R.id.layout_setting_about}) {
            settings.findViewById(row).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            // The page is started and made visible so its window has a size for the screenshot.
            Activity page = AppDriver.start(Class.forName(opened.getComponent().getClassName())
                    .asSubclass(Activity.class), opened).visible().get();
            save(page, (screen++) + (row == R.id.layout_setting_language ? "-settings-language" : "-settings-about"));
        }
        // The paywall, as PremiumActivity.start opens it once billing (started by the main screen)
        // is ready; in this build the History prompt of a Chinese-locale user is its entry.
        AppDriver.waitFor(app.purchase.PurchaseManager.INSTANCE::isBillingReady, 5000);
        // start records its intent on main, and the next line builds the paywall activity from
        // that intent.
        com.bravidor.speedtestmaster.premium.PremiumActivity.start(main, "setting");
        Activity paywall = Robolectric.buildActivity(com.bravidor.speedtestmaster.premium.PremiumActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        AppDriver.waitFor(() -> false, 1500);
        // screen is not advanced here because this is the last capture.
        save(paywall, screen + "-paywall");
    }

    private static void save(Activity activity, String name) throws Exception {
        // Captures the whole window through its decor view and logs the activity's class name.
        save(activity.getWindow().getDecorView(), name, activity.getClass().getName());
    }

    private static void save(View root, String name, String what) throws Exception {
        // Short pause so pending layout and posted work on the main looper have run before
        // drawing.
        AppDriver.waitFor(() -> false, 300);
        // The bitmap takes the root's laid-out size, so the view must already be measured; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each capture is logged with its name, the class it came from and the file written.
        System.out.println("screen " + name + ": " + what + " -> " + file);
    }
}
