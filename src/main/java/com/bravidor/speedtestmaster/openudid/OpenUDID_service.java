/*
 * Exposes the stored openudid preference through a Binder: each transaction echoes the caller's
 * first int back, then writes the saved string, or null when none is stored.
 */
package com.bravidor.speedtestmaster.openudid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {
	@Override
	public IBinder onBind(Intent unused) {
		return new Binder() {
			@Override
			public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {

				SharedPreferences preferences = getSharedPreferences(
						"openudid_prefs", Context.MODE_PRIVATE);

				reply.writeInt(data.readInt());
				reply.writeString(preferences.getString("openudid", null));

				// Returning true for every code marks all transactions as handled.
				return true;

			}

		};
	}
}
