/*
 * Account screen with a single switch button that logs the current share component in or out.
 * initView gets the component from the share manager. onResume and every click redraw the button
 * from isLoggedIn. onActivityResult hands results back to the component's Tencent client so its
 * login flow receives them.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.gui.activity.share.ShareComponent;

public class ShareComponentAccountActivity extends BaseActivity implements
		OnClickListener {
	private ShareComponent mShareComponent;

	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_layout);
		initView();
	}

	private void initView() {
		// The component is fetched once and kept for the activity's lifetime, and every status
		// check, login and logout goes through it.
		mShareComponent = helper.getShareManager().getShareComponent(helper);

		button = findViewById(R.id.wechat_button);
		button.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateSwitchButton();
	}

	private void updateSwitchButton() {
		boolean isLoggedIn = mShareComponent.isLoggedIn();
		changeButtonStatus(button, isLoggedIn,
				isLoggedIn ? getString(R.string.account_value_on)
						: getString(R.string.account_value_off));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat_button:
			if (mShareComponent.isLoggedIn()) {
				mShareComponent.logout();
			} else {
				// login gets no callback here. The button is redrawn from isLoggedIn right after
				// this call, and again in onResume.
				mShareComponent.login(this, null);
			}
			break;
		default:
			break;
		}
		updateSwitchButton();
	}

	/**
	 * Draws the button as a switch. On uses toggle_on with the text pinned left and left padding,
	 * and off uses toggle_off with the text pinned right and right padding, both sized by
	 * R.dimen.switch_left. The tag stores the state as "opened" or "unopen".
	 */
	private void changeButtonStatus(Button bt, boolean isTurnOn, String text) {
		if (isTurnOn) {
			bt.setBackgroundResource(R.drawable.toggle_on);
			bt.setText(text);
			bt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			bt.setTag("opened");
			bt.setPadding((int) getResources().getDimension(R.dimen.switch_left), 0, 0, 0);
		} else {
			bt.setBackgroundResource(R.drawable.toggle_off);
			bt.setText(text);
			bt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			bt.setTag("unopen");
			bt.setPadding(0, 0, (int) getResources().getDimension(R.dimen.switch_left), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Results are forwarded only when a client exists, and the cast expects that client to be
		// a Tencent instance.
		if (mShareComponent.getClient() != null) {
			((com.tencent.tauth.Tencent) mShareComponent.getClient()).onActivityResult(requestCode, resultCode, data);
		}
	}
}
