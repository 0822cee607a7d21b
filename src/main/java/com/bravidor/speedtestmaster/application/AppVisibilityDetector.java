/*
 * Tracks whether any of the app's activities is visible and tells one process-wide callback on
 * each switch between foreground and background. init stores the callback in a static field and
 * registers a lifecycle listener; the listener counts started minus stopped activities, reports
 * foreground on a start that follows a background report, and reports background when a stop
 * leaves the count at zero or below. init must be called with a non-null callback before any
 * switch happens, because the listener calls the stored callback directly.
 */
package com.bravidor.speedtestmaster.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bravidor.speedtestmaster.utils.LogUtil;

/**
 * APP可见性检测类
 *
 */
public final class AppVisibilityDetector {
    private static final String TAG = "AppVisibilityDetector";
    /**
     * Single shared callback; a second init replaces it and registers a further listener, and both
     * listeners then call the new callback.
     */
    private static AppVisibilityCallback sAppVisibilityCallback;

    /**
     * 初始化
     *
     * @param application 传入Application实例，以便注册回调
     */
    public static void init(Application application, AppVisibilityCallback appVisibilityCallback) {
        sAppVisibilityCallback = appVisibilityCallback;
        application.registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks());
    }

    /**
     * App Activity生命周期监听类，以便判断当前应用是否可见
     *
     */
    private static class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Starts true, so the first activity start at launch raises no foreground event; only a
         * start after a background report does.
         */
        private boolean isForeground = true;
        // activity处于显示状态的数量
        int activityDisplayCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogUtil.d(TAG, activity.getClass().getName() + " onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityDisplayCount++;
            // Only the change out of background notifies; starts while already in foreground just
            // raise the count.
            if (!isForeground) {
                isForeground = true;
                sAppVisibilityCallback.onAppGotoForeground(activity);
                LogUtil.d(TAG, "app into forground " + activity.getLocalClassName());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtil.d(TAG, activity.getClass().getName() + " onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtil.d(TAG, activity.getClass().getName() + " onActivityPaused");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtil.d(TAG, activity.getClass().getName() + " onActivitySaveInstanceState");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Worked case: A started (1), B started (2), A stopped (1) gives no event; B stopped
            // (0) reports background with B as the last activity.
            activityDisplayCount--;
            if (!checkForeground()) {
                // Cleared so that the next started activity reports foreground exactly once.
                isForeground = false;
                sAppVisibilityCallback.onAppGotoBackground(activity);
                LogUtil.d("AppLifecycle", "app into background " + activity.getLocalClassName());
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.d(TAG, activity.getClass().getName() + " onActivityDestroyed");
        }

        // 检测是否在前台，由于activity的生命周期 onStop 在 OnStart 之后才执行，因此需要增加检测
        private boolean checkForeground() {
            return activityDisplayCount > 0;
        }
    }

    /**
     * APP可见性切换监听回调
     */
    public interface AppVisibilityCallback {
        /**
         * App进入前台
         *
         * @param activity 切换至前台后应用的第一个展示的Activity
         */
        void onAppGotoForeground(Activity activity);

        /**
         * App进入后台
         *
         * @param activity 切换至后台后应用的最后一个展示的Activity
         */
        void onAppGotoBackground(Activity activity);
    }
}
