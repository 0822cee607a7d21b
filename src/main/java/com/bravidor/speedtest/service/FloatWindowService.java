/*
 * Runs as a started service that keeps an ongoing foreground notification, id 1, showing today's
 * Wi-Fi and mobile traffic, speed, SSID and signal quality, and drives the float window through a
 * repeating alarm to FloatWindowUpdateReceiver. onCreate reads the status-bar and float-window
 * switches from App, starts the notification if enabled, registers ListenerReceive and saves a
 * traffic record that sets the baseline. onStartCommand rereads the switches, schedules the alarm
 * and posts the refresh runnables. ListenerReceive stops and restarts that work on screen off and
 * on, and handles the Clear and cancel broadcasts.
 */
package com.bravidor.speedtest.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.RemoteViews;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.RecordStore;
import com.bravidor.speedtest.bean.TrafficDatabase;
import com.bravidor.speedtest.broacast.receiver.FloatWindowUpdateReceiver;
import com.bravidor.speedtest.gui.activity.App;
import com.bravidor.speedtest.gui.activity.App$TrackerName;
import com.bravidor.speedtest.gui.activity.MainActivity;
import com.bravidor.speedtest.gui.view.FloatWindowView;
import com.bravidor.speedtest.gui.view.TrafficUtils;
import com.bravidor.util.ConnectionMonitor;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FloatWindowService extends Service {
	
	/**
	 * Previous sample for getSpeedText. Both start at 0, so the first call divides the whole byte
	 * counter by the epoch milliseconds and yields a speed near zero.
	 */
	private long lastRxBytes = 0;

	private long lastSampleTime = 0;

	/**
	 * updateTrafficText subtracts index 0 from the Wi-Fi total and index 1 from the mobile total.
	 * RecordStore.insert replaces it when a record is saved, and RecordStore.loadBaseline replaces
	 * it when a counter falls below it.
	 */
	private long[] trafficBaseline = new long[2];

	boolean statusBarEnabled = true;

	boolean floatWindowEnabled = true;

	Handler handler;

	/**
	 * Delay in milliseconds before trafficRefresher first runs after onStartCommand; being static,
	 * it is shared by all instances.
	 */
	static int pollDelay = 20000;

	Runnable speedRefresher = new SpeedRefreshTask(this);

	boolean clearCountRunning = false;

	Runnable clearCounter = new ClearCountTask(this);

	/**
	 * Null until startNotification runs, as is notificationBuilder; the update methods write into
	 * it, and onStartCommand and the cancel branch test the builder to see whether the
	 * notification still has to be created.
	 */
	RemoteViews notificationView;

	Runnable trafficRefresher = new TrafficRefreshTask(this);

	private AlarmManager alarmManager;

	private ConnectionMonitor connectionMonitor;

	private ListenerReceive listenerReceiver;

	Notification.Builder notificationBuilder;

	private String formatSize(long paramLong) {
		return Formatter.formatFileSize(getApplicationContext(), paramLong);
	}

	/**
	 * Saves a row keyed by the current time in milliseconds, with type 1, the cumulative Wi-Fi and
	 * mobile byte counts and a formatted time. Whatever RecordStore.insert returns becomes the new
	 * baseline.
	 */
	private void insertTrafficRecord(SQLiteDatabase paramSQLiteDatabase) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("_id", Long.valueOf(System.currentTimeMillis()));
		localContentValues.put("type", Integer.valueOf(1));
		localContentValues.put("wifi_total", Long.valueOf(getWifiTotalBytes()));
		localContentValues.put("gprs_total", Long.valueOf(getMobileTotalBytes()));
		localContentValues.put("updatetime", TrafficDatabase.formatTime(System.currentTimeMillis()));
		this.trafficBaseline = RecordStore.insert(paramSQLiteDatabase, localContentValues);
	}

	final long getAvailableMemory(Context paramContext) {
		ActivityManager localActivityManager = (ActivityManager) paramContext.getSystemService("activity");
		ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
		localActivityManager.getMemoryInfo(localMemoryInfo);
		return localMemoryInfo.availMem;
	}

	/**
	 * Tapping the notification opens MainActivity, and tapping its notification_layout root sends
	 * the "Clear" broadcast that ListenerReceive handles. handler must be set first, because the
	 * method ends by posting NotificationTask.
	 */
	final void startNotification()  {
		notificationBuilder = new Notification.Builder(getApplicationContext());
		notificationView = new RemoteViews(getPackageName(), R.layout.notification_layout);
		Intent localIntent = new Intent(this, MainActivity.class);
		localIntent.addFlags(270532608);
		PendingIntent localPendingIntent = PendingIntent.getActivity(this, 0, localIntent, 268435456);
		notificationBuilder.setContentIntent(localPendingIntent);
		notificationBuilder.setSmallIcon(R.drawable.float_window_logo);
		notificationBuilder.setTicker(getString(R.string.app_name));
		notificationBuilder.setOngoing(true);
		notificationBuilder.setPriority(Integer.MAX_VALUE);
		notificationBuilder.setContent(notificationView);
		Notification localNotification = notificationBuilder.build();
		Intent intent = new Intent("Clear");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 134217728);
		notificationView.setOnClickPendingIntent(R.id.notification_layout, pendingIntent);
		// Id 1 is the one that refreshNotification reposts under and that the cancel branch
		// removes.
		startForeground(1, localNotification);
		handler.post(new NotificationTask(this));
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("FloatWindowService", "onCreate:" + getClass().getName());
		connectionMonitor = new ConnectionMonitor(getApplicationContext());
		// Created before startNotification below, which posts to it.
		handler = new Handler();
		listenerReceiver = new ListenerReceive(this);
		statusBarEnabled = App.loadStatusBar(getApplicationContext(), "statusbar");
		floatWindowEnabled = App.loadFloatWindowStatus(getApplicationContext(), "float");
		alarmManager = (AlarmManager) getSystemService("alarm");
		if (statusBarEnabled)
			startNotification();
		
		// One receiver is registered under four filters; the single unregisterReceiver in
		// onDestroy removes all of them.
		IntentFilter localIntentFilter2 = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(listenerReceiver, localIntentFilter2);
		IntentFilter localIntentFilter3 = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(listenerReceiver, localIntentFilter3);
		IntentFilter localIntentFilter4 = new IntentFilter("Clear");
		registerReceiver(listenerReceiver, localIntentFilter4);
		IntentFilter localIntentFilter5 = new IntentFilter("cancel");
		registerReceiver(listenerReceiver, localIntentFilter5);
		MobclickAgent.onEvent(getApplicationContext(), "Stat_2_9_0_floatwindow_open");
		App.setGaEvent(getApplicationContext(), App$TrackerName.APP_TRACKER, "MainActivity", "Stat_2_9_0_悬浮窗_打开", null);
		saveTrafficTable();
	}

	@Override
	public void onDestroy() {
		Log.v("FloatWindowService", "onDestroy");
		FloatWindowView.dismiss(getApplicationContext());
		if (listenerReceiver != null)
			unregisterReceiver(listenerReceiver);
		handler.removeCallbacks(speedRefresher);
		handler.removeCallbacks(trafficRefresher);
		handler.removeCallbacks(clearCounter);
		cancelAlarm();
		super.onDestroy();
	}

	/**
	 * Repeats every 2000 ms starting now. cancelAlarm builds a PendingIntent with the same
	 * explicit intent and request code 0, so the two match.
	 */
	final void scheduleUpdates() {
		Intent localIntent = new Intent(this, FloatWindowUpdateReceiver.class);
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 0, localIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(3, SystemClock.elapsedRealtime(), 2000L, localPendingIntent);
	}

	/**
	 * Bytes per second is the byte delta times 1000 over the millisecond delta, so 500,000 more
	 * bytes over 2,000 ms gives 500,000 × 1000 / 2000 = 250,000 B/s. A zero interval makes the
	 * long division throw, and the catch absorbs it.
	 */
	private String getSpeedText() {
		long totalRxBytes = TrafficUtils.getTotalRxBytes();
		long curTime = System.currentTimeMillis();
		long speed = 0;
		try {
			speed = (totalRxBytes - this.lastRxBytes) * 1000L / (curTime - this.lastSampleTime);
		} catch (Exception localException) {
			// zero interval between samples: speed stays 0
		}
		// The sample is stored even when the division failed. After a long pause the next result
		// therefore averages over the whole gap.
		this.lastSampleTime = curTime;
		this.lastRxBytes = totalRxBytes;
		return TrafficUtils.formatSpeed(speed);
	}

	final void cancelAlarm() {
		Intent localIntent = new Intent(this, FloatWindowUpdateReceiver.class);
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 0, localIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(localPendingIntent);
	}

	/**
	 * Today's usage is each current total minus its baseline: a Wi-Fi baseline of 1,000,000 bytes
	 * and a total of 1,300,000 show 300,000 bytes, formatted. If either difference is negative,
	 * the raw totals are shown instead.
	 */
	final void updateTrafficText() {
		long baselineRx = trafficBaseline[0];
		long baselineTx = trafficBaseline[1];
		long wifiTotal = getWifiTotalBytes();
		long mobileTotal = getMobileTotalBytes();
		if ((wifiTotal - baselineRx >= 0L) && (mobileTotal - baselineTx >= 0L)) {
			notificationView.setTextViewText(R.id.notification_mobile_today,
					String.format(getString(R.string.notification_mobile_today), TrafficUtils.formatBytes(mobileTotal - baselineTx)));
			notificationView.setTextViewText(R.id.notification_wifi_today,
					String.format(getString(R.string.notification_wifi_today), TrafficUtils.formatBytes(wifiTotal - baselineRx)));
		} else {
			// counters went below the stored baseline, reload it
			trafficBaseline = RecordStore.loadBaseline();
			// The reloaded baseline only applies from the next call; this call shows the totals
			// without subtracting it.
			notificationView.setTextViewText(R.id.notification_mobile_today,
					String.format(getString(R.string.notification_mobile_today), TrafficUtils.formatBytes(mobileTotal)));
			notificationView.setTextViewText(R.id.notification_wifi_today,
					String.format(getString(R.string.notification_wifi_today), TrafficUtils.formatBytes(wifiTotal)));
		}
	}

	/**
	 * Type 0 shows zero speed and 0%. Type 1 shows the measured speed with a blank SSID and
	 * quality. Any other type also shows the SSID and a quality from the signal value. Only the
	 * types other than 0 call getSpeedText and so advance its sample.
	 */
	final void updateSpeedText() {
		if (connectionMonitor.getNetworkType() == 0) {
			notificationView.setTextViewText(R.id.notification_avg_speed, String.format(getString(R.string.notification_avg_speed), "0B/S"));
			notificationView.setTextViewText(R.id.wifi_ssid, "");
			notificationView.setTextViewText(2131493177, "0%");
		} else if (connectionMonitor.getNetworkType() == 1) {
			notificationView.setTextViewText(R.id.notification_avg_speed, String.format(getString(R.string.notification_avg_speed), getSpeedText()));
			notificationView.setTextViewText(R.id.wifi_ssid, "");
			notificationView.setTextViewText(2131493177, "");
		} else {
			notificationView.setTextViewText(R.id.notification_avg_speed, String.format(getString(R.string.notification_avg_speed), getSpeedText()));
			notificationView.setTextViewText(R.id.wifi_ssid, connectionMonitor.getSsid());
			// map the signal value to a quality percentage
			int i = connectionMonitor.getSignalStrength();
			// For example, 48 falls in (45, 50] and shows 85%, and -1 shows 0%. Other negatives
			// and anything above 80 show 50%.
			if (i == -1)
				notificationView.setTextViewText(2131493177, "0%");
			else if ((i >= 0) && (i <= 40))
				notificationView.setTextViewText(2131493177, "100%");
			else if ((i > 40) && (i <= 45))
				notificationView.setTextViewText(2131493177, "90%");
			else if ((i > 45) && (i <= 50))
				notificationView.setTextViewText(2131493177, "85%");
			else if ((i > 50) && (i <= 60))
				notificationView.setTextViewText(2131493177, "80%");
			else if ((i > 60) && (i <= 65))
				notificationView.setTextViewText(2131493177, "75%");
			else if ((i > 65) && (i <= 80))
				notificationView.setTextViewText(2131493177, "60%");
			else
				notificationView.setTextViewText(2131493177, "50%");
		}
	}

	/**
	 * Rebuilds from notificationBuilder, whose content is notificationView, and reposts under id 1
	 * so that text changes appear. It can be called only after startNotification has set the
	 * builder.
	 */
	final void refreshNotification() {
		NotificationManager localNotificationManager = (NotificationManager) getSystemService("notification");
		Notification localNotification = notificationBuilder.build();
		localNotificationManager.notify(1, localNotification);
	}

	/**
	 * TrafficStats returns -1 for an unsupported counter; each such value counts as 0, so rx -1
	 * and tx 2,000 give 2,000.
	 */
	private long getMobileTotalBytes() {
		return (TrafficStats.getMobileRxBytes() == -1L ? 0L : TrafficStats.getMobileRxBytes())
				+ (TrafficStats.getMobileTxBytes() == -1L ? 0L : TrafficStats.getMobileTxBytes());
	}

	/**
	 * Derived rather than read: 10,000,000 from TrafficUtils.getTotalRxBytes minus 4,000,000
	 * mobile bytes gives 6,000,000.
	 */
	private long getWifiTotalBytes() {
		return TrafficUtils.getTotalRxBytes() - getMobileTotalBytes();
	}

	/**
	 * Any Throwable from the insert is printed and swallowed, and the finally block ends the
	 * transaction, which commits only if setTransactionSuccessful was reached. On failure
	 * trafficBaseline keeps its old value, because it is assigned only after RecordStore.insert
	 * returns.
	 */
	private void saveTrafficTable() {
		Log.i("FloatWindowService", "update traffic table");
		SQLiteDatabase localSQLiteDatabase =  TrafficDatabase.getInstance().getWritableDatabase();
		localSQLiteDatabase.beginTransaction();
		try {
			insertTrafficRecord(localSQLiteDatabase);
			localSQLiteDatabase.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		} finally {
			localSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * Rereads both switches on every start and creates the notification if it was never made. It
	 * then posts the speed refresh after 2 seconds and the traffic refresh after pollDelay.
	 */
	@Override
	public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
		Log.v("FloatWindowService", "onStartCommand");
		this.floatWindowEnabled = App.loadFloatWindowStatus(
				getApplicationContext(), "float");
		this.statusBarEnabled = App.loadStatusBar(
				getApplicationContext(), "statusbar");
		if (this.floatWindowEnabled)
			scheduleUpdates();
		if (this.statusBarEnabled) {
			if (this.notificationBuilder == null)
				startNotification();
			this.handler.postDelayed(this.speedRefresher, 2000L);
			this.handler.postDelayed(this.trafficRefresher, pollDelay);
		}
		return super.onStartCommand(paramIntent, paramInt1, paramInt2);
	}

	/**
	 * MemTotal in kB comes from the first line of /proc/meminfo with non-digits stripped, and
	 * available memory is converted from bytes to kB to match. Used percent is (total − available)
	 * / total × 100, truncated, so 4,000,000 kB total with 1,000,000 available gives 75%. An
	 * IOException leaves the "60%" default.
	 */
	public String readMemoryUsage(Context ctx) {
		String memoryPer = "60%";
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 2048);
			String memoryLines = br.readLine();
			String subMemoryLine = memoryLines.substring(memoryLines.indexOf("MemTotal:"));
			br.close();
			int totalMemory = Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""));
			int availableMemory = (int) (this.getAvailableMemory(ctx) / 1024L);
			memoryPer = ((int) ((float) (totalMemory - availableMemory) / (float) totalMemory * 100.0F)) + "%";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return memoryPer;
	}

	/**
	 * Static nested receiver that reaches the service only through the reference it is given,
	 * reading and writing its fields and runnables directly.
	 */
	public static class ListenerReceive extends BroadcastReceiver {
		final FloatWindowService service;

		public ListenerReceive(FloatWindowService paramFloatWindowService) {
			this.service = paramFloatWindowService;
		}

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			String actionName = paramIntent.getAction();
			// Rereads the switches and restarts the alarm if the float window is on. With the
			// status bar on, it posts the speed refresh after 2 s and the traffic refresh at once.
			if (actionName.equals("android.intent.action.SCREEN_ON")) {
				Log.v("FloatWindowService", "ScreenOn");
				service.statusBarEnabled = App.loadStatusBar(service.getApplicationContext(), "statusbar");
				service.floatWindowEnabled = App.loadFloatWindowStatus(service.getApplicationContext(), "float");
				if (service.floatWindowEnabled) 
					service.scheduleUpdates();
				if (service.statusBarEnabled) {
					service.handler.postDelayed(service.speedRefresher, 2000L);
					service.handler.post(service.trafficRefresher);
				}
			} else if (actionName.equals("android.intent.action.SCREEN_OFF")) {
				Log.v("FloatWindowService", "ScreenOff");
				// The alarm is cancelled only while the float window is on, but all three
				// runnables are removed either way.
				if (service.floatWindowEnabled) 
					service.cancelAlarm();
				service.handler.removeCallbacks(service.speedRefresher);
				service.handler.removeCallbacks(service.trafficRefresher);
				service.handler.removeCallbacks(service.clearCounter);
			} else {
				// Matched case-insensitively and ignored when the status bar is off or
				// clearCountRunning is set. Otherwise it shows the clear_cache_notif_count_5 image
				// and reposts the notification before starting clearCounter.
				if (actionName.equalsIgnoreCase("Clear")) {
					Log.i("FloatWindowService", "Clear count");
					if (service.statusBarEnabled)
						if (!service.clearCountRunning) {
							service.notificationView.setImageViewResource(R.id.clear_btn, R.drawable.clear_cache_notif_count_5);
							service.refreshNotification();
							service.handler.post(service.clearCounter);
						}
				} else if (actionName.equals("cancel")) {
					Log.i("FloatWindowService", "Cancel Notification");
					// A missing "switch" reads as false.
					if (paramIntent.getBooleanExtra("switch", false)) {
						// A true switch creates the notification if it was never made; otherwise
						// it rebuilds the notification and returns to the foreground under id 1.
						if (service.notificationBuilder == null)
							service.startNotification();
						else {
							Notification localNotification = service.notificationBuilder.build();
							service.startForeground(1, localNotification);
						}
					} else {
						// A false switch removes notification 1, leaves the foreground and stops
						// the three runnables, while the float-window alarm keeps running.
						NotificationManager localNotificationManager = (NotificationManager) service.getSystemService("notification");
						localNotificationManager.cancel(1);
						service.stopForeground(true);
						service.handler.removeCallbacks(service.speedRefresher);
						service.handler.removeCallbacks(service.clearCounter);
						service.handler.removeCallbacks(service.trafficRefresher);
					}
				}
			}
		}
	}
}
