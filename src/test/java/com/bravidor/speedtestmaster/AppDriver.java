package com.bravidor.speedtestmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
