package com.bravidor.speedtest.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.gui.activity.App;

/**
 * Reacts to screen on/off and to the notification's "Clear" and "cancel" broadcasts registered by
 * FloatWindowService.
 */
public class FloatWindowService$ListenerReceive extends BroadcastReceiver {
	final FloatWindowService service;

	public FloatWindowService$ListenerReceive(FloatWindowService paramFloatWindowService) {
		this.service = paramFloatWindowService;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		String actionName = paramIntent.getAction();
		if (actionName.equals("android.intent.action.SCREEN_ON")) {
			Log.v("FloatWindowService", "ScreenOn");
			// Settings are reread because they may have changed while the screen was off.
			service.statusBarEnabled = App.loadStatusBar(service.getApplicationContext(), "statusbar");
			service.floatWindowEnabled = App.loadFloatWindowStatus(service.getApplicationContext(), "float");
			if (service.floatWindowEnabled) 
				service.scheduleUpdates();
			if (service.statusBarEnabled) {
				service.handler.postDelayed(service.speedRefresher, 2000L);
				// Traffic text refreshes at once; speed waits 2000 ms.
				service.handler.post(service.trafficRefresher);
			}
		} else if (actionName.equals("android.intent.action.SCREEN_OFF")) {
			Log.v("FloatWindowService", "ScreenOff");
			// Stops the alarm and all handler tasks so nothing refreshes while the screen is off.
			if (service.floatWindowEnabled) 
				service.cancelAlarm();
			service.handler.removeCallbacks(service.speedRefresher);
			service.handler.removeCallbacks(service.trafficRefresher);
			service.handler.removeCallbacks(service.clearCounter);
		} else {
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
				// Senders of "cancel" must attach extras; getExtras() is null otherwise. A missing
				// "switch" reads as false.
				if (paramIntent.getExtras().getBoolean("switch")) {
					if (service.notificationBuilder == null)
						service.startNotification();
					else {
						Notification localNotification = service.notificationBuilder.build();
						// Rebuilt and shown again under id 1 when the builder already exists.
						service.startForeground(1, localNotification);
					}
				} else {
					NotificationManager localNotificationManager = (NotificationManager) service.getSystemService("notification");
					localNotificationManager.cancel(1);
					// Removes the notification and also stops its refresh tasks, so they do not
					// redraw it.
					service.stopForeground(true);
					service.handler.removeCallbacks(service.speedRefresher);
					service.handler.removeCallbacks(service.clearCounter);
					service.handler.removeCallbacks(service.trafficRefresher);
				}
			}
		}
	}
}
