/*
 * Shows, hides and refreshes a single floating speed window drawn above other apps. All state is
 * static: the current view, one LayoutParams object built on the first show and reused afterward,
 * and a WindowManager cached from the first context. show creates a view only when none exists and
 * at least four seconds have passed since the last creation time held by SpeedTestApplication.
 * hide removes the view so that a later show builds a new one. The format methods turn byte counts
 * into display strings.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.DensityUtil;

import java.util.Locale;

public class FloatWindowManager
{
    /**
     * 小悬浮窗view的实例
     */
    private static FloatWindowSmallView floatView;

    /**
     * 小悬浮窗View的参数
     */
    private static WindowManager.LayoutParams layoutParams;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager windowManager;


    public static void show(Context context)
    {
        // 获取WindowManager
        WindowManager windowManager = getWindowManager(context);

        if (floatView == null) {

            long prevMills = SpeedTestApplication.getLastFloatWindowTime(context);
            long nowMills = System.currentTimeMillis();
            // Throttle example: last creation at 10 000 ms and now 12 500 ms gives 2 500, which is
            // below 4 000, so nothing is shown.
            if (nowMills - prevMills < 4000) {
                return;
            }

            SpeedTestApplication.setLastFloatWindowTime(context, System.currentTimeMillis());

            // Constructed before the size is read below, because its constructor sets the static
            // width and height.
            floatView = new FloatWindowSmallView(context);
            // Built only once; the view moves the window by editing this same object, so a window
            // shown again after hide appears where it was last dragged.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                layoutParams.format = PixelFormat.RGBA_8888;
                // Not focusable, so key input stays with the app underneath; not touch modal, so
                // touches outside the small window reach the windows behind it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                // With top-left gravity, x and y are offsets from the screen's top-left corner, so
                // the window starts at the left edge, 70 dp down.
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.width = FloatWindowSmallView.width;
                layoutParams.height = FloatWindowSmallView.height;
                layoutParams.x = 0;
                layoutParams.y = DensityUtil.dip2px(context, 70);
            }
            // The view's touch handler reads and moves these params, so they must be set before
            // the view is attached.
            floatView.setParams(layoutParams);
            windowManager.addView(floatView, layoutParams);
        }
    }


    public static void hide(Context context)
    {
        if (floatView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatView);
            // Clearing the reference makes isShowing false and lets the next show create a new
            // view.
            floatView = null;
        }
    }

    public synchronized static void refresh()
    {
        if (floatView != null) {
            floatView.updateSpeed();
        }
    }

    public static boolean isShowing()
    {
        return (floatView != null);
    }

    private static WindowManager getWindowManager(Context context)
    {
        // Taken from whichever context arrives first and reused for every later call.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }


    /**
     * Thresholds are powers of 1000 but the divisors are 1024, so 1 500 000 bytes takes the MB
     * branch and prints 1.4MB/s. The default locale is used, so the decimal separator can differ
     * from formatBytes, which fixes Locale.US.
     */
    public static String formatSpeedPerSecond(long bytes) {
        if (bytes >= 1000000000L) {
            return String.format("%.2fG/s", bytes / 1024f / 1024 / 1024);
        } else if (bytes >= 1000000L) {
            return String.format("%.1fMB/s", bytes/ 1024f / 1024);
        } else if (bytes >= 1000L && bytes < 1000000L) {
            return String.format("%.1fkB/s", bytes/ 1024f);
        } else {
            return bytes + "B/s";
        }
    }


    /**
     * Builds a short code from the size. From 10 MiB it uses the tens and units of the MiB count,
     * so 25 MiB gives tens 2 and units 5, written as wmb1 followed by 1 and 5. From 1 MiB it uses
     * tenths of a MiB, so 3.5 MiB gives wmb35. From 1 KiB it uses whole KiB, so 512 KiB gives
     * wkb512. The highest and lowest ranges return fixed codes.
     */
    public static String formatCompactSize(long bytes) {

        int radix = 0;
        int whole = 0;

        if (bytes >= 100 * 1024 * 1024L) {
            return "wmb190";
        } else if (bytes >= 10 * 1024 * 1024L) {
            float mbNum = bytes / 1024f / 1024;
            radix = (int) (mbNum / 10);
            whole = (int) mbNum - radix * 10;
            return "wmb1" + (radix - 1) + whole;
        } else if (bytes >= 1024 * 1024L) {
            whole = (int) (bytes / 1024f / 1024 * 10);
            return "wmb" + whole;
        } else if (bytes >= 1024 && bytes < 1024 * 1024L) {
            radix = (int) bytes / 1024;
            return "wkb" + radix;
        } else {
            return "wkb000";
        }
    }


    /**
     * Uses binary thresholds and divisors with Locale.US: 1 572 864 bytes gives 1.5MB, and 1023
     * bytes gives 1023B.
     */
    public static String formatBytes(long bytes) {
        if (bytes >= 1024 * 1024 * 1024L) {
            return String.format(Locale.US, "%.2fG", bytes / 1024f / 1024 / 1024);
        } else if (bytes >= 1024 * 1024L) {
            return String.format(Locale.US, "%.1fMB", bytes/ 1024f / 1024);
        } else if (bytes >= 1024 && bytes < 1024 * 1024L) {
            return String.format(Locale.US, "%.1fkB", bytes/ 1024f);
        } else {
            return bytes + "B";
        }
    }
}
