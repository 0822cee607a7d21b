/*
 * Keeps a persistent traffic notification and drives the floating speed window while running.
 * onStartCommand and the screen receiver read two stored switches: the float switch starts or
 * stops an alarm and Timer that broadcast to FloatWindowUpdateReceiver, and the status-bar switch
 * starts or stops updateRunnable, which on each main-looper tick picks an icon, rewrites title and
 * text from TrafficStats deltas and reposts itself. All notification changes go through one shared
 * builder and notification id 1, and postNotification allows at most one post per 900 ms. Custom
 * broadcasts rewrite the stored tap-redirect state and rebuild the builder.
 */
package com.bravidor.speedtestmaster.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.broadcast.FloatWindowUpdateReceiver;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.view.FloatWindowManager;
import com.bravidor.speedtestmaster.view.FloatWindowSmallView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

    /**
     * Cached status-bar switch, reread in onCreate, onStartCommand and on screen-on.
     */
    private boolean statusBarEnabled = true;

    /**
     * Cached float switch; the screen-off branch uses this value without rereading it.
     */
    private boolean floatEnabled = true;
    private Context context;

    /**
     * Non-null only between startTrafficUpdates and stopTrafficUpdates, which cancels and clears
     * it.
     */
    private Timer timer;
    /**
     * Created by buildNotification; onStartCommand and the cancel action build it first when null,
     * because updateRunnable uses it without a check.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NetworkOperate networkOperate;

    private Handler handler;
    private AlarmManager alarmManager;

    /**
     * lastRxBytes and lastRxTime are the previous sample for the icon rate in getRxSpeedText, kept
     * apart from the counters the notification text uses.
     */
    private long lastRxBytes = 0;

    private long lastRxTime = 0;
    /**
     * Previous sample for updateNotificationText; starting at zero makes the first rate the total
     * byte count spread over the whole clock value, not the last second.
     */
    long lastTxBytes = 0;
    long lastTotalRxBytes = 0;
    long lastUpdateTime = 0;
    private ListenerReceiver listenerReceiver;

    /**
     * Time of the last real post, read by postNotification's 900 ms throttle.
     */
    long lastNotifyTime = 0;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this holds up to 2,097,152 icon names.
     */
    private LruCache<String, Integer> iconCache = new LruCache<String, Integer>(1024 * 1024 * 2);

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        networkOperate = new NetworkOperate(this);
        // buildNotification posts to this handler, so it has to exist before buildNotification is
        // called below.
        handler = new Handler(Looper.getMainLooper());
        // Created before the registerReceiver calls below, which all pass this one instance.
        listenerReceiver = new ListenerReceiver();
        statusBarEnabled = SpeedTestApplication.loadStatusBar(this, "statusbar");
        floatEnabled = SpeedTestApplication.loadFloatWindowStatus(this, "float");
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        /**
         *  notification_redirect_state{
         *  	 0 link to SpeedTestActivity
         *  	 1 prevent front-end redirects
         *  	 2 force redirects
         *  }
         */
        if (isAppForeground(context)) {
            // Chosen once per service creation; buildNotification reads it to pick the tap target.
            SharedPreferenceUtil.saveIntParam(context, "notification_redirect_state", 1);
        } else {
            SharedPreferenceUtil.saveIntParam(context, "notification_redirect_state", 0);
        }

        if (statusBarEnabled) {
            buildNotification();
        }

        // Screen-off pauses the updates and screen-on resumes them; see ListenerReceiver.
        IntentFilter filter_screenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(listenerReceiver, filter_screenOn);

        IntentFilter filter_screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(listenerReceiver, filter_screenOff);



        IntentFilter filter_clear = new IntentFilter("Clear");
        registerAppReceiver(filter_clear);

        IntentFilter filter_cancel = new IntentFilter("cancel");
        registerAppReceiver(filter_cancel);

        IntentFilter filter_pending_close = new IntentFilter("disable_redirect");
        registerAppReceiver(filter_pending_close);

        IntentFilter filter_pending_open = new IntentFilter("enable_redirect");
        registerAppReceiver(filter_pending_open);

        IntentFilter filter_pending_open_clear_top = new IntentFilter("enable_redirect_and_clear_top");
        registerAppReceiver(filter_pending_open_clear_top);

    }

    // From API 33 the flag form is used, so broadcasts from other apps do not reach the receiver.
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(listenerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(listenerReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both switches are reread on every start, so a new start command applies changed
        // settings.
        floatEnabled = SpeedTestApplication.loadFloatWindowStatus(this, "float");
        statusBarEnabled = SpeedTestApplication.loadStatusBar(this, "statusbar");
        if (floatEnabled) {
            startTrafficUpdates();
        } else {
            // With the alarm stopped, the update receiver no longer removes the window.
            stopTrafficUpdates();
            FloatWindowManager.hide(this);
        }
        if (statusBarEnabled) {
            if (notificationBuilder == null) {
                buildNotification();
            }
            // The first tick is posted on the main-looper handler. updateRunnable then reposts
            // itself there every 1000 ms.
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        } else {
            handler.removeCallbacks(updateRunnable);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 is the same id postNotification posts under.
            notificationManager.cancel(1);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        FloatWindowManager.hide(this);
        if (listenerReceiver != null) {
            // One unregisterReceiver call removes the receiver for every filter it was registered
            // with in onCreate.
            unregisterReceiver(listenerReceiver);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

        // Removing the callback stops the tick from rescheduling itself after destruction.
        handler.removeCallbacks(updateRunnable);
        stopTrafficUpdates();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is checked: a top activity whose class name contains the package name
        // counts as foreground, and an empty list gives false.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName componentName = taskInfo.get(0).topActivity;
            if (componentName.getClassName().contains(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void buildNotification() {
        // Each call replaces the builder, so icon and text from earlier ticks are gone until the
        // next tick sets them again.
        notificationBuilder = new NotificationCompat.Builder(this);

        Intent intent;
        switch (SharedPreferenceUtil.getIntParam(context, "notification_redirect_state", 0)) {
            // 0 link to SpeedTestActivity
            case 0:
                intent = new Intent(context, SpeedTestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;

            // 1 prevent front-end redirects
            case 1:
                // State 1 and unknown values get an Intent with no component or action, so the tap
                // has no activity target.
                intent = new Intent();
                break;
            // 2 force redirects
            case 2:
                intent = new Intent(context, SpeedTestActivity.class);
                // setFlags replaces all flags, leaving only FLAG_ACTIVITY_CLEAR_TOP, unlike the
                // new-task flags of state 0.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                intent = new Intent();
                break;
        }

        intent.putExtra("push_key", 12);
        // With request code 0 and FLAG_CANCEL_CURRENT, a rebuild cancels an earlier PendingIntent
        // for a matching Intent before creating the new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setWhen(0);
        notificationBuilder.setColor(getResources().getColor(R.color.title_blue));
        notificationBuilder.setSmallIcon(R.mipmap.wkb000);

        // The first notify runs later on the main looper and is dropped by the 900 ms throttle if
        // another post came just before.
        handler.post(new Runnable() {
            @Override
            public void run() {
                postNotification();
            }
        });
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Icon and text must be set on the builder before postNotification builds from it.
            updateNotificationIcon();
            updateNotificationText();
            postNotification();
            // Each run schedules the next; the cycle ends only when updateRunnable is removed from
            // the handler.
            handler.postDelayed(this, 1000);
        }
    };

    private void startTrafficUpdates() {
        // Stopping first keeps repeated starts from stacking alarms or timers.
        stopTrafficUpdates();

        //alarm
        Intent updateIntent = new Intent(this, FloatWindowUpdateReceiver.class);
        updateIntent.setAction("FloatWindowUpdateReceiver");
        // Same component and action as in stopTrafficUpdates, so that method's PendingIntent
        // matches this one and can cancel the alarm.
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device; the first broadcast is due now, then every
        // 2000 ms, alongside the Timer's own broadcasts.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 2 * 1000, updatePendingIntent);

        //timer
        if (timer == null) {
            // stopTrafficUpdates has just set the timer to null, so every start creates a new
            // Timer thread.
            timer = new Timer();
        }
        // Sends the broadcast to this app's receiver immediately, then every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("FloatWindowUpdateReceiver");
                // setPackage limits the broadcast to receivers in this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }, 0, 1 * 1000);
    }

    private String getRxSpeedText() {
        String text = "";

        long totalBytes = FloatWindowSmallView.getTotalRxBytes();
        long time = System.currentTimeMillis();
        long rxSpeed = 0;
        try {
            // Bytes per second: byte delta times 1000 over the millisecond delta, e.g. 300000
            // bytes over 1500 ms gives 200000. Two readings in the same millisecond divide by
            // zero, and the caught exception leaves the rate at 0.
            rxSpeed = ((totalBytes - lastRxBytes) * 1000 / (time - lastRxTime));
        } catch (Exception e) {
        }
        lastRxTime = time;
        // The sample is saved even when the division failed, so the next call measures from this
        // moment.
        lastRxBytes = totalBytes;
        text = FloatWindowManager.formatCompactSize(rxSpeed);

        return text;
    }

    private void stopTrafficUpdates() {
        Intent updateIntent = new Intent(this, FloatWindowUpdateReceiver.class);
        updateIntent.setAction("FloatWindowUpdateReceiver");
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(updatePendingIntent);

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void updateNotificationText() {
        if (networkOperate.getNetworkType() == Constant.NO_NET) {
            this.notificationBuilder.setContentTitle(getString(R.string.no_net));
        } else {
            if (networkOperate.getNetworkType() == Constant.NET_MOBILE) {
                int type = NetworkOperate.getTelPhoneNetWorkType();
                switch (type) {
                    case NetworkOperate.NETWORK_CLASS_2_G:
                    case NetworkOperate.NETWORK_CLASS_3_G:
                    case NetworkOperate.NETWORK_CLASS_4_G:
                    case NetworkOperate.NETWORK_CLASS_5_G:
                        // The string gets the network class constant plus one as its argument.
                        this.notificationBuilder.setContentTitle(getString(R.string.mobile_network_notification, Integer.toString(type + 1)));
                        break;
                    default:
                        // Mobile types outside the four listed classes show the no-network title.
                        this.notificationBuilder.setContentTitle(getResources().getString((R.string.no_net)));
                        break;
                }
            } else {
                String name = networkOperate.getWifiName();
                // Any quote in the name cuts its first and last characters, so a name wrapped in
                // quotes such as "Home" becomes Home.
                if (!TextUtils.isEmpty(name) && name.contains("\"")) {
                    name = name.substring(1, name.length() - 1);
                }
                this.notificationBuilder.setContentTitle(getString(R.string.wifi_notification, name));
            }
        }
        long recv = getRxBytes();
        long sent = getTxBytes();
        long now = System.currentTimeMillis();
        long rxSpeed = 0;
        long txSpeed = 0;
        try {
            // Same formula as getRxSpeedText; a zero time delta throws and leaves both rates at 0.
            rxSpeed = (recv - lastTotalRxBytes) * 1000 / (now - lastUpdateTime);
            txSpeed = (sent - lastTxBytes) * 1000 / (now - lastUpdateTime);
        } catch (Exception ex) {
        }
        lastUpdateTime = now;
        lastTxBytes = sent;
        lastTotalRxBytes = recv;

        String rxtext = getString(R.string.download_notification, FloatWindowManager.formatSpeedPerSecond(rxSpeed));
        String txtext = getString(R.string.upload_notification, FloatWindowManager.formatSpeedPerSecond(txSpeed));
        // Upload comes first, then four spaces, then download.
        this.notificationBuilder.setContentText(txtext + "    " + rxtext);
    }

    private long getRxBytes() {
        // A device without these counters reads as 0 bytes.
        return (TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED) ? 0 : (TrafficStats.getTotalRxBytes());
    }

    private long getTxBytes() {
        return (TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED) ? 0 : (TrafficStats.getTotalTxBytes());
    }

    private void updateNotificationIcon() {
        if (networkOperate.getNetworkType() != Constant.NO_NET) {
            // offset comes from RandomUtil and sets the step between the icon indices tried.
            int offset = RandomUtil.getRandomParam();
            String rxText = getRxSpeedText();
            // The formatted text must have at least three characters: the first three form the
            // icon name prefix and the rest must parse as the index.
            String prefix = rxText.substring(0, 3);
            String currStr = rxText.substring(3, rxText.length());
            int currIndex = (int) SpeedTestUtils.parseLong(currStr);
            // try the current index first, then step by offset until a matching icon exists
            for (int i = 0; i < 7; i++) {
                if (i > 0 && (currIndex + offset) < 0) {
                    break;
                }
                currIndex += offset;
                if (i == 0) {
                    currIndex = currIndex - offset;
                    currStr = "" + currIndex;
                } else {
                    currStr = "" + currIndex;
                }
                // Indices are zero-padded to three digits to form the resource name.
                currStr = padIconIndex(currStr);
                int id = getIconResId(prefix + currStr);
                if (id != 0) {
                    notificationBuilder.setSmallIcon(id);
                    return;
                }

            }

        }
        // Fallback icon when there is no network or none of the tried names exists.
        notificationBuilder.setSmallIcon(R.mipmap.wkb000);
    }

    private int getIconResId(String iconName) {
        int id = 0;
        Integer resId = iconCache.get(iconName);
        if (resId != null) {
            return resId;
        }
        try {
            Class mipmapClass = R.mipmap.class;
            // The name is read as a public static int field of R.mipmap; a missing name throws and
            // the method returns 0.
            Field field = mipmapClass.getField(iconName);
            int nResID = field.getInt(null);
            id = nResID;
            try {
                // Only found ids are cached, so misses repeat the reflection on every call.
                iconCache.put(iconName, nResID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;

    }

    private String padIconIndex(String currStr) {
        int length = currStr.length();
        if (length == 1) {
            return "00" + currStr;
        } else if (length == 2) {
            return "0" + currStr;
        } else if (length == 3) {
            return currStr;
        }

        // Other lengths, such as a four-digit index, return null, and the caller's name then ends
        // in the text "null".
        return null;
    }

    private void postNotification() {
        // Calls within 900 ms of the last post are dropped, not queued, so newer builder state
        // shows only on a later call.
        if (System.currentTimeMillis() - lastNotifyTime < 900) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each post builds a fresh Notification from the shared builder.
        notificationManager.notify(1, notificationBuilder.build());
    }

    public class ListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.v("FloatWindowService", "ScreenOn");

                statusBarEnabled = SpeedTestApplication.loadStatusBar(FloatWindowService.this, "statusbar");
                floatEnabled = SpeedTestApplication.loadFloatWindowStatus(FloatWindowService.this, "float");
                if (floatEnabled) {
                    startTrafficUpdates();
                }

                if (statusBarEnabled) {
                    handler.post(updateRunnable);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.v("FloatWindowService", "ScreenOff");
                // Uses the cached float switch; the tick is removed whatever the status-bar switch
                // says.
                if (floatEnabled) {
                    stopTrafficUpdates();
                }
                handler.removeCallbacks(updateRunnable);
            } else if (action.equalsIgnoreCase("Clear")) {
                Log.i("FloatWindowService", "Clear count");
                // Clear only reposts the current builder, still subject to the 900 ms throttle.
                if (!statusBarEnabled) {
                    return;
                }
                postNotification();
            } else if (action.equals("cancel")) {
                Log.i("FloatWindowService", "Cancel Notification");
                // A missing "switch" reads as off.
                boolean switchOn = intent.getBooleanExtra("switch", false);
                if (switchOn) {
                    if (notificationBuilder == null) {
                        buildNotification();
                    }
                    handler.removeCallbacks(updateRunnable);
                    // This first run executes on a new thread; its postDelayed puts later runs
                    // back on the main-looper handler.
                    new Thread(updateRunnable).start();
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(1);
                    handler.removeCallbacks(updateRunnable);
                }
            } else if (action.equals("disable_redirect")) {
                // Each redirect action stores its state and rebuilds, so the notification gets a
                // PendingIntent for the new target.
                SharedPreferenceUtil.saveIntParam(FloatWindowService.this.context, "notification_redirect_state", 1);
                buildNotification();
            } else if (action.equals("enable_redirect")) {
                SharedPreferenceUtil.saveIntParam(FloatWindowService.this.context, "notification_redirect_state", 0);
                buildNotification();
            } else if (action.equals("enable_redirect_and_clear_top")) {
                SharedPreferenceUtil.saveIntParam(FloatWindowService.this.context, "notification_redirect_state", 2);
                buildNotification();
            }
        }
    }
}
