package com.bravidor.speedtestmaster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.umeng.analytics.MobclickAgent;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.service.FloatWindowService;
import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.setting.unit.UnitKbps;
import com.bravidor.speedtestmaster.setting.unit.UnitMbps;
import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;

/**
 * Settings screen for the float window, the status bar item and the speed unit.
 */
public class SettingActivity extends SwipeBackActivity {
	
	Context context;
	
	/**
	 * handler that posts the float service and status bar changes
	 */
	private final Handler changeHandler = new Handler();
	
	/**
	 * unit spinner
	 */
	AppCompatSpinner unitSpinner;
	
	/**
	 * receives the remove float window broadcast
	 */
	FloatWindowReceiver floatWindowReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.setting));
		setContentView(R.layout.activity_setting);
		initView();
		
		floatWindowReceiver = new FloatWindowReceiver(this);
		// Registered here and unregistered in onDestroy; each registration must be paired with one
		// unregister to avoid leaking the receiver.
		registerReceiver(floatWindowReceiver, new IntentFilter("intent_filter_remove_float_window"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		if (floatWindowReceiver != null) {
			unregisterReceiver(floatWindowReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
	/**
	 * init the settings view
	 */
	private void initView() {
		
		final SwitchCompat floatSwitch = ((SwitchCompat) findViewById(R.id.float_switch));
		final SwitchCompat statusBarSwitch = ((SwitchCompat) findViewById(R.id.status_bar_switch));
		boolean floatIsOn = SpeedTestApplication.loadFloatWindowStatus(context, "float");
		boolean statusIsOn = SpeedTestApplication.loadStatusBar(context, "statusbar");
		
		// Stored states are applied before the listeners are attached, so setting them does not
		// trigger a change.
		floatSwitch.setChecked(floatIsOn);
		statusBarSwitch.setChecked(statusIsOn);
		
		floatSwitch.setOnCheckedChangeListener(new FloatSwitchListener(this));
		statusBarSwitch.setOnCheckedChangeListener(new StatusBarSwitchListener(this));
		
		// set up the unit spinner
		UnitState unitState = UnitStateFactory.getUnitState(context);
		unitSpinner = findViewById(R.id.unit_spinner);
		ArrayAdapter<CharSequence> unitSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.setting_unit_items,
				android.R.layout.simple_spinner_item);
		unitSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(unitSpinnerAdapter);
		
		SettingContext settingContext = new SettingContext(context);
		
		// Kbps maps to spinner position 0; every other unit value maps to position 1. This must
		// match the order of the item array.
		if (unitState.getState() == UnitState.UNIT_STATE_KBPS) {
			unitSpinner.setSelection(0);
		} else {
			unitSpinner.setSelection(1);
		}
		
		unitSpinner.setOnItemSelectedListener(new UnitSpinnerListener(this, settingContext));
		
		// Read after the selection is set, so it holds the position taken from the stored unit.
		initUnitItem = unitSpinner.getSelectedItemPosition();
	}
	
	/**
	 * spinner position selected when the view was set up
	 */
	int initUnitItem;
	
	/**
	 * posts a float service change
	 */
	final void changeFloatService() {
		// The change runs on the handler's looper after the current callback returns, not inside
		// the switch listener.
		changeHandler.post(new FloatServiceRunnable(this));
	}
	
	/**
	 * posts a status bar change
	 */
	final void changeStatusBar() {
		changeHandler.post(new StatusBarRunnable(this));
	}

	/**
	 * Turns the float switch off when the float window is removed elsewhere.
	 */
	static class FloatWindowReceiver extends BroadcastReceiver {
		private final SettingActivity activity;

		FloatWindowReceiver(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			((SwitchCompat) activity.findViewById(R.id.float_switch)).setChecked(false);
		}
	}

	/**
	 * Saves the float window switch and applies it to the service.
	 */
	static class FloatSwitchListener implements CompoundButton.OnCheckedChangeListener {
		private final SettingActivity activity;

		FloatSwitchListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SpeedTestApplication.saveFloatWindowStatus(activity, "float", isChecked);
			activity.changeFloatService();
		}
	}

	/**
	 * Saves the status bar switch and applies it to the service.
	 */
	static class StatusBarSwitchListener implements CompoundButton.OnCheckedChangeListener {
		private final SettingActivity activity;

		StatusBarSwitchListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SpeedTestApplication.saveFloatWindowStatus(activity, "statusbar", isChecked);
			activity.changeStatusBar();
		}
	}

	/**
	 * Saves the unit picked in the spinner: position 0 is kB/s, 1 is Mbps.
	 */
	static class UnitSpinnerListener implements AdapterView.OnItemSelectedListener {
		private final SettingActivity activity;
		private final SettingContext settingContext;

		UnitSpinnerListener(SettingActivity activity, SettingContext settingContext) {
			this.activity = activity;
			this.settingContext = settingContext;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position == activity.initUnitItem) {
				return;
			}
			activity.initUnitItem = position;
			settingContext.setUnitState(position == 0 ? new UnitKbps() : new UnitMbps());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Runs the float window service while either switch is on, and stops it when both are off.
	 */
	static class FloatServiceRunnable implements Runnable {
		final SettingActivity activity;

		FloatServiceRunnable(SettingActivity activity) {
			this.activity = activity;
		}

		boolean serviceNeeded() {
			return SpeedTestApplication.loadFloatWindowStatus(activity, "float")
					|| SpeedTestApplication.loadStatusBar(activity, "statusbar");
		}

		@Override
		public void run() {
			Intent service = new Intent(activity, FloatWindowService.class);
			if (serviceNeeded()) {
				activity.startService(service);
			} else {
				activity.stopService(service);
			}
		}
	}

	/**
	 * As FloatServiceRunnable; while the float window keeps the service running, turning the
	 * status bar off only removes the service's notification.
	 */
	static class StatusBarRunnable extends FloatServiceRunnable {
		StatusBarRunnable(SettingActivity activity) {
			super(activity);
		}

		@Override
		public void run() {
			if (serviceNeeded() && !SpeedTestApplication.loadStatusBar(activity, "statusbar")) {
				activity.sendBroadcast(new Intent("cancel").putExtra("switch", false));
			} else {
				super.run();
			}
		}
	}
}
