/*
 * Shows a finished speed test record that arrives as the "record" parcelable extra. The screen
 * displays formatted download and upload speeds, a "beat" line with the rank, and a medal picked
 * from the download speed level. The share button runs share(), which builds a medal image URL and
 * then either shares at once or has the component log in first with a ShareRequestCallback.
 * share(...) builds text that depends on the share type. Activity results go back to the client of
 * that same type.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.gui.activity.share.ShareCallback;
import com.bravidor.speedtest.gui.activity.share.ShareComponent;
import com.bravidor.speedtest.gui.activity.share.ShareManager;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.util.RecordFormatter;

/**
 * Activity to share result
 */
public class ShareResultActivity extends BaseActivity {
	private Record mRecord;
	private TextView mDownloadSpeedTextView;
	private TextView mUploadSpeedTextView;
	private TextView mBeatTextView;
	private ImageView mAwardsImageView;

	/**
	 * Both arrays are indexed by level minus one, so getLevel must return 1 to 6, and levels 1 and
	 * 2 share the "e" entries. For example, level 3 reads index 2, which gives "d" and medal_bg_d.
	 */
	private String[] imageNames = { "e", "e", "d", "c", "b", "a" };
	private int[] speedMetalRes = { R.drawable.medal_bg_e,
			R.drawable.medal_bg_e, R.drawable.medal_bg_d,
			R.drawable.medal_bg_c, R.drawable.medal_bg_b, R.drawable.medal_bg_a };

	Handler mHandler;

	private void initView() {
		// Set before onCreate's analytics call, which reads context after initView returns.
		context = this;
		mHandler = new Handler();

		// Type TENCENT gets the wchat background; every other type gets the facebook one.
		int bgId = helper.getShareManager().getShareType() == ShareManager.TYPE_TENCENT ? R.drawable.share_result_bg_wchat
				: R.drawable.share_result_bg_facebook;
		findViewById(R.id.share_setting).setBackgroundResource(bgId);

		mDownloadSpeedTextView = findViewById(R.id.download_speed);
		mUploadSpeedTextView = findViewById(R.id.upload_speed);
		mBeatTextView = findViewById(R.id.beat_speed);
		mAwardsImageView = findViewById(R.id.awards);

		findViewById(R.id.share_button).setOnClickListener(
				new ShareButtonListener(this));
		findViewById(R.id.share_setting).setOnClickListener(
				new ShareSettingsListener(this));
		findViewById(R.id.share_award).setOnClickListener(
				new ShareAwardListener(this));

		// Every text and the medal below come from this record, so the starting intent must carry
		// it under "record".
		mRecord = getIntent().getExtras().getParcelable("record");

		// A null or -1 rank is replaced with RandomUtil.getRandom(100, 1000) before the "beat"
		// text and the share content use it.
		if (mRecord.getRank() == null || mRecord.getRank().intValue() == -1) {
			mRecord.setRank(Integer.valueOf(RandomUtil.getRandom(100, 1000)));
		}

		RecordFormatter formatter = helper.getServices().getRecordFormatter();
		mDownloadSpeedTextView.setText(formatter.formatSpeed(mRecord.getDownloadSpeed()
				.intValue()));
		mUploadSpeedTextView.setText(formatter.formatSpeed(mRecord.getUploadSpeed()
				.intValue()));

		mBeatTextView.setText(getResources().getString(R.string.congr_beat,
				mRecord.getRank()));
		// The medal depends only on download speed, through the formatter's level.
		int metalLevel = formatter.getLevel(mRecord.getDownloadSpeed().intValue());
		mAwardsImageView.setImageResource(speedMetalRes[metalLevel - 1]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_result_layout);
		initView();
		App.setAppViewGaEvent(context, App.TrackerName.APP_TRACKER, "ShareResultActivity");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// The result goes to the client matching the share type. The casts rely on type 1 giving a
		// Tencent client and any other type giving a Facebook Session.
		if (helper.getShareManager().getShareType() == ShareManager.TYPE_TENCENT) {
			((com.tencent.tauth.Tencent) helper.getShareManager()
					.getShareComponent(this.helper).getClient())
					.onActivityResult(requestCode, resultCode, data);
		} else {
			((com.facebook.Session) helper.getShareManager()
					.getShareComponent(this.helper).getClient())
					.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Records the click with two analytics calls and shows the uploading progress message. It then
	 * derives the medal image from the download level before either sharing or logging in.
	 */
	final void share() {
        com.umeng.analytics.MobclickAgent.onEvent(context, "120_clickShareButton");
        App.setGaEvent(context, App.TrackerName.APP_TRACKER, "ShareResultActivity", "120_clickShareButton", null);
		showProgressMessage(R.string.uploading);
		final RecordFormatter formatter = helper.getServices()
				.getRecordFormatter();
		int metalLevel = formatter.getLevel(mRecord.getDownloadSpeed().intValue());
		LogUtil.d("ShareResultActivity", "speed : " + mRecord.getDownloadSpeed().intValue()
				+ " level is : " + metalLevel);
		// The %s slot takes the level's letter from imageNames; for example, level 6 gives a.png.
		final String imageUrl = String
				.format("http://dl.speedshare.example/image/%s.png",
						imageNames[metalLevel - 1]);
		LogUtil.d("ShareResultActivity", "image url:" + imageUrl);
		helper.getServices().getRecordFormatter()
				.formatSpeed(mRecord.getDownloadSpeed().intValue());
		final ShareComponent component = helper.getShareManager()
				.getShareComponent(helper);
		final ShareResultCallback shareResultCallback = new ShareResultCallback(
				this);
		// It receives the same image URL, component and result callback that the direct share path
		// uses; only the formatter is left out.
		final ShareRequestCallback shareRequestCallback = new ShareRequestCallback(
				ShareResultActivity.this, imageUrl, component,
				shareResultCallback);

		// share right away when already logged in, otherwise log in first
		if (component.isLoggedIn()) {
			share(formatter, imageUrl, component, shareResultCallback);
		} else {
			component.login(this, shareRequestCallback);
		}
	}

	/**
	 * Builds the text from the record and passes it, with the image URL, to the component, which
	 * reports back through callback. Tencent sharing uses share_content_wechat with latency,
	 * download, upload and rank. Other types use share_content with download and upload only.
	 */
	final void share(RecordFormatter formatter, String imageUrl,
			ShareComponent component, ShareCallback callback) {
		String upload = formatter.formatSpeed(mRecord.getUploadSpeed().intValue());
		String download = formatter.formatSpeed(mRecord.getDownloadSpeed()
				.intValue());
		String content;
		if (helper.getShareManager().getShareType() == ShareManager.TYPE_TENCENT) {
			content = getString(R.string.share_content_wechat,
					mRecord.getLatency(), download, upload, mRecord.getRank());
		} else {
			content = getString(R.string.share_content, download, upload);
		}
		component.share(this, content, imageUrl, callback);
		// The content is logged after share has been handed to the component.
		LogUtil.d("ShareResultActivity", "share content:" + content);
	}

	public final String screenPath = "ShareResultActivity";
}
