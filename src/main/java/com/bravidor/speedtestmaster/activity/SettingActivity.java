package com.bravidor.speedtestmaster.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.setting.SettingContext;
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
		setTitle(getResources().getString(2131230910));
		setContentView(2130968603);
		initView();
		
		floatWindowReceiver = new FloatWindowReceiver(this);
		// Registered here and unregistered in onDestroy; each registration must be paired with one
		// unregister to avoid leaking the receiver.
		registerReceiver(floatWindowReceiver, new IntentFilter("intent_filter_remove_float_window"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.b.b(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.b.a(this);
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
		boolean bResult = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(2131034122, 2131034125);
		} else {
			bResult = super.onOptionsItemSelected(item);
		}
		
		return bResult;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(2131034122, 2131034125);
	}
	
	/**
	 * init the settings view
	 */
	private void initView() {
		
		final SwitchCompat floatService = ((SwitchCompat) findViewById(R.id.float_switch));
		final SwitchCompat statusBar = ((SwitchCompat) findViewById(R.id.status_bar_switch));
		boolean floatIsOn = App.isFloatWindowOn(context, "float");
		boolean statusIsOn = App.isStatusBarOn(context, "statusbar");
		
		// Stored states are applied before the listeners are attached, so setting them does not
		// trigger a change.
		floatService.setChecked(floatIsOn);
		statusBar.setChecked(statusIsOn);
		
		floatService.setOnCheckedChangeListener(new FloatSwitchListener(this));
		statusBar.setOnCheckedChangeListener(new StatusBarSwitchListener(this));
		
		// set up the unit spinner
		UnitState unitState = UnitStateFactory.getUnitState(context);
		unitSpinner = (AppCompatSpinner) findViewById(R.id.unit_spinner);
		ArrayAdapter<CharSequence> unitSpinnerAdapter = ArrayAdapter.createFromResource(this, 2131296264,
				android.R.layout.simple_spinner_item);
		unitSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(unitSpinnerAdapter);
		
		SettingContext settingContext = new SettingContext(context);
		
		// Unit 1 maps to spinner position 0; every other unit value maps to position 1. This must
		// match the order of the item array.
		if (unitState.getState() == 1) {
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
	
}
