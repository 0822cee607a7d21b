package com.bravidor.speedtest.gui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.bravidor.speedtest.bean.Record;

public class MoreFragment$UpdateReciver extends BroadcastReceiver {
	public static final String ACTION_NAME = "UpdateReciver";
final MoreFragment fragment;

	public MoreFragment$UpdateReciver(MoreFragment fragment) {
	this.fragment=fragment;
}

	/**
	 * Intents without extras, an unreadable "record" extra, or a value that is not a Record leave
	 * the fragment unchanged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Parcelable record;
		try {
			record = bundle.getParcelable("record");
		} catch (RuntimeException e) {
			return;
		}
		if(record instanceof Record){
			fragment.refreshView((Record)record);
		}
		
	}

}
