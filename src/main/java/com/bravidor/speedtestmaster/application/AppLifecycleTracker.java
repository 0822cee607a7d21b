/*
 * Decides whether the app is in the foreground by counting its started activities. It reports each
 * foreground or background transition to a single static listener. registerLifecycle stores the
 * listener and then registers the counting callbacks, so the listener is set before any event can
 * reach it. Each further call registers another callbacks object with its own count, and every one
 * of them reports to the latest listener. The other lifecycle callbacks only log.
 */
package com.bravidor.speedtestmaster.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bravidor.speedtestmaster.utils.LogUtil;

public final class AppLifecycleTracker {

    private static final String logTag = "AppLifecycleTracker";

    public interface ForegroundListener {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }

    private static ForegroundListener listener;

    static String getLogTag() {
        return logTag;
    }

    public static void registerLifecycle(Application application, ForegroundListener listener) {
        AppLifecycleTracker.listener = listener;
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks());
    }

    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Activities between onActivityStarted and onActivityStopped. For example, A starts (1), B
         * starts (2), A stops (1) with no event, then B stops (0) and background is reported.
         */
        int startedCount = 0;

        /**
         * Starts true, so the first activity start after registration reports nothing;
         * onForeground fires only on a return after a background.
         */
        private boolean inForeground = true;

        private boolean hasStartedActivities() {
            return startedCount > 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtil.d(getLogTag(), activity.getClass().getName() + " onActivityCreated");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.d(getLogTag(), activity.getClass().getName() + " onActivityDestroyed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtil.d(getLogTag(), activity.getClass().getName() + " onActivityPaused");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtil.d(getLogTag(), activity.getClass().getName() + " onActivityResumed");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtil.d(getLogTag(), activity.getClass().getName() + " onActivitySaveInstanceState");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;

            // The flag turns the start count into a single transition event: further starts while
            // the app is in the foreground stay silent.
            if (!inForeground) {
                inForeground = true;
                listener.onForeground(activity);
                LogUtil.d(getLogTag(), "app into foreground " + activity.getLocalClassName());
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;

            // The background event fires once the count drops to zero or below.
            if (!hasStartedActivities()) {
                inForeground = false;
                listener.onBackground(activity);
                LogUtil.d("AppLifecycle", "app into background " + activity.getLocalClassName());
            }
        }
    }
}
