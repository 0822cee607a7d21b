/*
 * Settings screen that lays out clickable rows and sends each tap, by view id, to another screen,
 * the store page, a feedback screen, an update check or a speed-unit toggle. onCreate inflates
 * setup_activity before initView, because initView looks up every row in that layout and fills the
 * unit label from the stored meter style. onResume refreshes the float window and status bar
 * labels from stored flags each time the screen is shown again. onCreate drops any update listener
 * still registered, and checkupdate installs new listeners just before each check.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidor.speedtest.R;
import com.bravidor.speedtestmaster.activity.AboutActivity;
import com.bravidor.speedtestmaster.activity.WebActivity;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtest.gui.activity.settings.AccountManager;
import com.bravidor.speedtest.gui.activity.settings.ActionDispatcher;
import com.bravidor.speedtest.gui.activity.settings.ImperialSpeedUnit;
import com.bravidor.speedtest.gui.activity.settings.MeterStyle;
import com.bravidor.speedtest.gui.activity.settings.MeterStyleProvider;
import com.bravidor.speedtest.gui.activity.settings.MetricSpeedUnit;
import com.bravidor.speedtest.gui.activity.share.ShareManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

public class SetUpActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout networksetLayout;
	private RelativeLayout historyLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout versionLayout;
	private RelativeLayout switchUnitLayout;
	private RelativeLayout switchLocaleLayout;
	private RelativeLayout socreLayout;
	private RelativeLayout privacypolicy_layout;
	private RelativeLayout accountLayout;

	private TextView unitTxt;
	private TextView more_floatwindow_status;
	private TextView more_statusbar;
	/**
	 * Assigned when the object is built, so it already refers to this activity before onCreate
	 * runs; the analytics calls and the update check use it.
	 */
	Context mContext = this;

	/**
	 * Opens the feedback screen that FeedbackAgent provides for this activity.
	 */
	private void umFeedback() {
		FeedbackAgent fb = new FeedbackAgent(this);
		fb.startFeedbackActivity();
	}

	private void score() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets the store open in its own task rather than on this activity's back
			// stack.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		} catch (Exception e) {
			Toast.makeText(context, getString(R.string.socerr), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The label shows whatever toString of the style returns, so the style classes decide the
	 * wording.
	 */
	private void updateUnitTxt(MeterStyle unit) {
		unitTxt.setText(unit.toString());
	}

	private void initView() {
		networksetLayout = findViewById(R.id.more_networkset);
		historyLayout = findViewById(R.id.more_history);
		accountLayout = findViewById(R.id.more_account);
		versionLayout = findViewById(R.id.more_ver);
		feedbackLayout = findViewById(R.id.more_fab);
		aboutLayout = findViewById(R.id.more_about);

		switchUnitLayout = findViewById(R.id.more_switchunit);
		socreLayout = findViewById(R.id.more_socre);
		switchLocaleLayout = findViewById(R.id.more_language);
		privacypolicy_layout = findViewById(R.id.privacypolicy_layout);

		more_floatwindow_status = findViewById(R.id.more_floatwindow_status);
		more_statusbar = findViewById(R.id.more_statusbar);

		unitTxt = findViewById(R.id.more_switchunit_status);
		// Shows the stored style when the screen opens; after that the label changes only through
		// the toggle in onClick.
		MeterStyle unit = MeterStyleProvider.load(context);
		updateUnitTxt(unit);

		// Every row uses this activity as its listener, so onClick tells the rows apart by view
		// id.
		findViewById(R.id.more_float_window).setOnClickListener(this);
		switchLocaleLayout.setOnClickListener(this);
		networksetLayout.setOnClickListener(this);
		socreLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		switchUnitLayout.setOnClickListener(this);
		privacypolicy_layout.setOnClickListener(this);
		findViewById(R.id.more_floatwindow).setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_activity);
		initView();
		// UmengUpdateAgent keeps its listener statically, so this clears any listener left from an
		// earlier check.
		UmengUpdateAgent.setUpdateListener((UmengUpdateListener) null);
        App.setAppViewGaEvent(mContext, App.TrackerName.APP_TRACKER, "SetUpActivity");
	}

	/**
	 * The flag calls and listener registrations all run before UmengUpdateAgent.update(mContext), so keep that call
	 * last.
	 */
	private void checkupdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// With the automatic prompt off, the check result is reported to the listener registered
		// below.
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UpdateCheckListener(this));
		UmengUpdateAgent.setDialogListener(new UpdateDismissListener(this));
		UmengUpdateAgent.update(mContext);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Ids with no case fall through and nothing happens.
		switch (v.getId()) {
		case R.id.more_switchunit:
			// Toggles on the stored type: a KBPS style is replaced by MetricSpeedUnit and an MBPS
			// style by ImperialSpeedUnit. The new style goes to ActionDispatcher and is then shown
			// in the label.
			MeterStyle currentUnit = MeterStyleProvider.load(context);
			ActionDispatcher dispatcher = new ActionDispatcher(context);
			MeterStyle newUnit = null;
			if (currentUnit.getType() == UnitState.UNIT_STATE_KBPS) {
				newUnit = new MetricSpeedUnit();
			} else if (currentUnit.getType() == UnitState.UNIT_STATE_MBPS) {
				newUnit = new ImperialSpeedUnit();
			}
			dispatcher.dispatch(newUnit);
			updateUnitTxt(newUnit);
			break;
		case R.id.more_socre:
			score();
			break;
		case R.id.more_fab:
			umFeedback();
			break;
		case R.id.more_networkset:
			intent = new Intent(this, NetWorkActivity.class);
			startActivity(intent);
			break;
		case R.id.more_float_window: {
			intent = new Intent(this, FloatWindowSwitchActivity.class);
			// Both float-window rows open FloatWindowSwitchActivity, and the "type" extra tells it
			// which row was tapped: 0 here, 1 for more_floatwindow.
			intent.putExtra("type", 0);
			startActivity(intent);
		}
			break;
		case R.id.more_ver:
			checkupdate();
			break;
		case R.id.more_about: {
			startActivity(new Intent(this, AboutActivity.class));

		}
			break;
		case R.id.more_account:
			// The stored account type picks the screen: Tencent opens
			// ShareComponentAccountActivity and Facebook opens FaceBookAccountActivity. Any other
			// type leaves intent null, so nothing starts.
			switch (AccountManager.getInstance(context).getAccountType()) {
			case ShareManager.TYPE_TENCENT:
				intent = new Intent(this, ShareComponentAccountActivity.class);
				break;
			case ShareManager.TYPE_FACEBOOK:
				intent = new Intent(this, FaceBookAccountActivity.class);
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
			break;
		case R.id.more_language:
			startActivity(new Intent(this, ChooseLanguageActivity.class));
			break;
		case R.id.privacypolicy_layout:
            /**
             * 隐私协议点击统计
             **/
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "Stat_2_7_0_more_policy_click");
            // The same tap is logged through both MobclickAgent and App.setGaEvent before the
            // policy page opens in WebActivity.
            App.setGaEvent(mContext, App.TrackerName.APP_TRACKER, "SetUpActivity", "Stat_2_8_0_隐私协议_点击", null);
            startActivity(new Intent(this, WebActivity.class));
			break;
		case R.id.more_floatwindow:
			intent = new Intent(this, FloatWindowSwitchActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a change made in FloatWindowSwitchActivity
		// appears as on or off once the user comes back.
		if (App.loadFloatWindowStatus(context, "float"))
			more_floatwindow_status.setText("on");
		else {
			more_floatwindow_status.setText("off");
		}
		if (App.loadStatusBar(context, "statusbar"))
			more_statusbar.setText("on");
		else {
			more_statusbar.setText("off");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {

	}

    /**
     * Holds the same screen name that onCreate passes to setAppViewGaEvent.
     */
    public final String screenPath = "SetUpActivity";
}
