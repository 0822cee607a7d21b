/*
 * A draggable floating view that shows an icon for the current network type and the device's data
 * rate. The constructor inflates the layout and sizes it, larger on tablets. It publishes that
 * size through static fields that FloatWindowManager reads for its window, then takes a first
 * traffic sample. updateSpeed compares the TrafficStats total with the previous sample, kept in
 * instance fields, to get bytes per second. Touch handling moves the window by editing the
 * LayoutParams passed in through setParams, and a press that barely moves counts as a tap that
 * brings the app's main screen forward.
 */
package com.bravidor.speedtestmaster.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.stat.StatAgent;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.TabletUtil;

import java.lang.reflect.Field;
import java.util.List;

public class FloatWindowSmallView extends LinearLayout {
    /**
     * 记录小悬浮窗的宽度
     */
    public static int width;

    /**
     * 记录小悬浮窗的高度
     */
    public static int height;

    /**
     * 上次统计时的总流量字节数和时间
     */
    private long lastRxBytes = 0;
    /**
     * Zero until the first updateSpeed, so that first call always passes the 900 ms check and
     * stores a baseline.
     */
    private long lastTimeMillis = 0;

    /**
     * 状态栏高度
     */
    private static int statusBarHeight;

    /**
     * 用于更新小悬浮窗的位置
     */
    private final WindowManager windowManager;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams layoutParams;


    private final NetworkOperate networkOperate;

    /**
     * 记录手指按下时在屏幕上的横坐标值
     */
    private float downRawX;

    /**
     * 记录手指按下时在屏幕上的纵坐标值
     */
    private float downRawY;

    /**
     * 记录手指按下时小悬浮窗的横坐标
     */
    private int downX;

    /**
     * 记录手指按下时小悬浮窗的纵坐标
     */
    private int downY;

    private final ImageView iconView;
    private final TextView speedView;

    public FloatWindowSmallView(Context context) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.small_window_layout, this);

        networkOperate = new NetworkOperate(context);

        //获取屏幕的尺寸
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        View view = findViewById(R.id.float_window_layout);

        // On tablets the inflated root gets a fixed size of 100 by 30 dp in place of the layout's
        // own size.
        if (TabletUtil.isTablet(context)) {
            ViewGroup.MarginLayoutParams layoutParam =
                    new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 30));
            view.setLayoutParams(layoutParam);
        }

        // Static, so each new view overwrites them; FloatWindowManager reads them for the window's
        // size.
        width = view.getLayoutParams().width;
        height = view.getLayoutParams().height;

        iconView = findViewById(R.id.iconImageView);
        speedView = findViewById(R.id.netSpeedTextView);

        // Sets the icon and stores the first byte count and time.
        updateSpeed();
    }

    /**
     * 用于更新小悬浮窗在屏幕中的位置
     *
     * @return 总是返回 true
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saves the window's start position and the finger's start position in screen
                // coordinates; moves are applied as offsets from these, so the window keeps its
                // grab point.
                downX = layoutParams.x;
                downY = layoutParams.y;

                downRawX = event.getRawX();
                downRawY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a press at raw (100, 200) with the window at (0, 210), then the finger
                // at (130, 260), places the window at (30, 270).
                layoutParams.x = downX + (int) (event.getRawX() - downRawX);
                layoutParams.y = downY + (int) (event.getRawY() - downRawY);
                windowManager.updateViewLayout(this, layoutParams);
                break;

            case MotionEvent.ACTION_UP:
                float moveDistanceX = Math.abs(event.getRawX() - downRawX);
                float moveDistanceY = Math.abs(event.getRawY() - downRawY);

                // A release within 5 pixels of the press on both axes counts as a tap; any larger
                // movement only drags the window.
                if (moveDistanceX <= 5 && moveDistanceY <= 5) {
                    try {
                        // Errors from the activity query or the launch are caught, so the touch
                        // handler itself never throws.
                        bringAppToFront();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
        }
        // Returning true for the down event keeps the following move and up events coming to this
        // view.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params)
    {
        // Must be called before the first touch; the object belongs to FloatWindowManager and is
        // edited in place here.
        layoutParams = params;
    }

    private void bringAppToFront() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean appInFront;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Android 5 only this app's own tasks are listed, so its process importance is used.
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            appInFront = processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } else {
            // An empty task list counts as in front, so nothing is launched in that case.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            // Treated as in front when the top activity's class name contains this package name.
            appInFront = runningTaskInfos.isEmpty()
                    || runningTaskInfos.get(0).topActivity.getClassName().contains(getContext().getPackageName());
        }
        // Launches only when another app is in front.
        if (!appInFront) {
            Intent intent = new Intent(getContext(), SpeedTestActivity.class);
            // NEW_TASK lets the launch start from this view's context, which need not be an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getContext().startActivity(intent);
            StatAgent.logEvent(getContext(), "Stat_2_9_0_floatwindow_click");
        }
    }

    private int getStatusBarHeight() {
        // Zero means not yet found, so a failed lookup is retried on the next call, while a
        // success is cached in the static field for every instance.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    /**
     * Adds all received and all transmitted bytes reported by TrafficStats. Both terms are 0 when
     * the receive total reports UNSUPPORTED, and each term reads TrafficStats again separately.
     */
    public static long getTotalRxBytes() {
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        return (totalRxBytes == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalRxBytes())
                + (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED ? TrafficStats.getTotalTxBytes() : 0);
    }

    /**
     * 更新流量
     */
    public void updateSpeed() {
        long nowTimeMillis;
        long nowSpeed = 0l;
        long nextRxBytes = 0;

        try {
            // 0: 无网络, 1: 移动网络, 其他: WiFi
            if (networkOperate.getNetworkType() == Constant.NO_NET) {
                // With no network, the stored sample is left as it was, so the first rate after
                // reconnecting averages over the whole offline gap.
                speedView.setText("0B/S");
                return;
            } else if (networkOperate.getNetworkType() == Constant.NET_MOBILE) {
                iconView.setImageResource(R.mipmap.gprs_float);
            } else {
                iconView.setImageResource(R.mipmap.wifi_float);
            }

            nextRxBytes = getTotalRxBytes();
            nowTimeMillis = System.currentTimeMillis();

            // Calls less than 900 ms after the last accepted sample change only the icon; the text
            // and the stored sample stay, so the interval keeps growing until it passes.
            if (nowTimeMillis - lastTimeMillis < 900) {
                return;
            }
            try {
                // Bytes per second: 2 000 000 bytes over 1 000 ms gives 2 000 000, shown as
                // 1.9MB/s.
                nowSpeed = (nextRxBytes - lastRxBytes) * 1000 / (nowTimeMillis - lastTimeMillis);
            } catch (Exception e) {

            }
            // Stored only when a sample is accepted, so the next rate covers the time since this
            // one.
            lastTimeMillis = nowTimeMillis;
            lastRxBytes = nextRxBytes;

            String text = FloatWindowManager.formatSpeedPerSecond(nowSpeed);
            speedView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
