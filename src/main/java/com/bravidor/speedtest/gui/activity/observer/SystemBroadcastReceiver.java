/*
 * Handles system broadcasts: a connectivity change goes to the shared ConnectivityHandler with the
 * receiving context, and a locale change is relayed as a "StopTestReceiver" broadcast.
 */
package com.bravidor.speedtest.gui.activity.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravidor.util.Logger;

public class SystemBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Static, so every instance of this receiver and every getListener caller reach the same
	 * handler.
	 */
	private static ConnectivityHandler listener = new ConnectivityHandler();
	
	public static ConnectivityHandler getListener() {
		return listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.log("action name : " + intent.getAction());
		if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
			listener.onConnectivityChanged(context);
		if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()))
			context.sendBroadcast(new Intent("StopTestReceiver"));
	}
}
