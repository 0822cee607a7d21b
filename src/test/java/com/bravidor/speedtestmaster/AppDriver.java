package com.bravidor.speedtestmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.toolbox.ToolItemRegistry;
import com.bravidor.speedtestmaster.toolbox.ToolType;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: the backend stand-in on loopback, the
 * launcher activity, the activities it starts, and the bottom navigation.
 */
public final class AppDriver {

    private static BackendStub backend;
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * Starts the backend stand-in once per JVM; the app reads its host settings at class load.
     */
    public static synchronized BackendStub backend() throws Exception {
        if (backend == null) {
            // The host is an Android device: libraries that ask the VM's name (Retrofit hands its
            // callbacks to the main thread there, as the app's callbacks expect) get Android's.
            System.setProperty("java.vm.name", "Dalvik");
            backend = BackendStub.start();
        }
        return backend;
    }

    /**
     * Runs the main looper, its clock kept in step with real time, until the condition holds or
     * the time is up.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + timeoutMs;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now >= end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * The intent the system would start for the app's launcher icon.
     */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public static ActivityController<MainActivity> startMain(Intent intent) {
        return started(Robolectric.buildActivity(MainActivity.class, intent).setup().visible());
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        return started(Robolectric.buildActivity(activity, intent).setup());
    }

    private static <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        STARTED.add(controller);
        return controller;
    }

    /**
     * Closes every activity started here, as the end of a run does; their receivers, listeners and
     * service bindings go with them.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
    }

    /**
     * Taps the bottom navigation item and returns the fragment of the tab it shows.
     */
    public static Fragment selectTab(MainActivity activity, int menuId, String tag) throws InterruptedException {
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        activity.findViewById(menuId).performClick();
        waitFor(() -> navigation.getSelectedItemId() == menuId, 2000);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Opens the main screen past the consent dialog, taps the tool on the Tools tab and starts the
     * activity the tap asks for, as the system would.
     */
    public static Activity openTool(ToolType tool) throws Exception {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        return tapTool(startMain(launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get(), tool);
    }

    /**
     * Taps the tool's tile on the main screen's Tools tab and starts what the tap asks for.
     */
    public static Activity tapTool(MainActivity main, ToolType tool) throws Exception {
        RecyclerView list = selectTab(main, R.id.navigation_tools, "tools").getView().findViewById(R.id.rvList);
        int position = ToolItemRegistry.INSTANCE.getItems().indexOf(tool);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return startNext(main);
    }

    /**
     * Starts the activity that the given one asked for last, as the system would, and shows it.
     */
    public static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity opened = started(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible()).get();
        waitFor(() -> false, 300);
        return opened;
    }

    /**
     * The user leaves the activity for another screen and comes back to it.
     */
    public static void leaveAndReturn(Activity activity) {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /**
     * The texts of the shown text views under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Taps the shown view under root whose text view reads text (the row or button holding it).
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Picks the item that reads title in the popup menu on screen, as a tap on it would.
     */
    public static void pickMenuItem(String title) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View item = find(root, title);
            if (item != null) {
                while (!(item.getParent() instanceof AdapterView)) {
                    item = (View) item.getParent();
                }
                AdapterView<?> menu = (AdapterView<?>) item.getParent();
                int position = menu.getPositionForView(item);
                menu.performItemClick(item, position, menu.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Puts the host on a Wi-Fi network: the active network is Wi-Fi and WifiManager reports the
     * connection (SSID, BSSID, RSSI, frequency) that a device would.
     */
    public static void joinWifi(String ssid, String bssid, int rssi, int frequency) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setFrequency(frequency);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** An access point as a Wi-Fi scan reports it. */
    public static ScanResult accessPoint(String ssid, String bssid, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }
}
