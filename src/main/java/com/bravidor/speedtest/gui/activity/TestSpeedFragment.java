/*
 * Drives a network speed-test screen. startTest builds a fresh Record and a blinking animation,
 * then starts the latency stage. The later stages run through startDetectDownloadSpeed and
 * startDetectUploadSpeed, and each one does nothing unless mTesting is true, so stopTest,
 * testCancel and testError end a run by clearing that flag. refreshResultView's states assume the
 * order latency, then download, then upload: the download state stops the latency blink, the
 * upload state stops the download blink, and the finish state stops the upload blink. testFinished
 * saves the record and either hands it to a registered callback (when the app's speed-test flag is
 * set) or opens a result activity. Two nested broadcast receivers let other components stop a
 * test, or start one as if the button were pressed.
 */
package com.bravidor.speedtest.gui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidor.ads.AdManager;
import com.bravidor.ads.AdView;
import com.bravidor.server.ServerLookupTask;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.util.NeedleAnimator;
import com.bravidor.util.RecordFormatter;
import com.bravidor.util.SessionHelper;
import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.bean.RecordStore;
import com.bravidor.speedtest.core.ClickCallback;
import com.bravidor.speedtestmaster.core.CommonPreferenceDao;
import com.bravidor.speedtest.core.LatencyListener;
import com.bravidor.speedtest.core.LatencyTester;
import com.bravidor.speedtest.core.LocationTracker;
import com.bravidor.speedtest.core.SpeedDownloadTester;
import com.bravidor.speedtest.core.SpeedListener;
import com.bravidor.speedtest.core.SpeedListenerAdapter;
import com.bravidor.speedtest.core.SpeedUploadTester;
import com.bravidor.speedtest.gui.activity.setting.ActionDispatcher;
import com.bravidor.speedtest.gui.activity.setting.MeterStyle;
import com.bravidor.speedtest.gui.activity.setting.MeterStyleProvider;
import com.bravidor.speedtestmaster.observer.SystemBroadcastReceiver;
import com.bravidor.wifianalysis.RecommendApp;
import com.bravidor.wifianalysis.RecommendStateStore;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All test state lives in this instance's fields. The package-visible fields and final methods are
 * read and called by the nested receivers and by the helper listener classes, which get this
 * fragment in their constructors.
 */
public class TestSpeedFragment extends Fragment {	
	/**
	 * Screen name passed to App's analytics calls in onCreate, showScoreAlert, startTest and
	 * testFinished.
	 */
	public static final String screenPath = "TestSpeedFragment";

	Context context;

	/**
	 * Event codes for refreshResultView. EVENT_START_TEST (1) has no case there, so passing it
	 * changes nothing; it is used instead as the start button's tag, which TestChangeReciver
	 * compares before simulating a click.
	 */
	private static final int EVENT_PREPARED_TEST = 0;
	private static final int EVENT_START_TEST = 1;
	private static final int EVENT_START_TEST_LATENCY = 2;
	private static final int EVENT_START_TEST_UPLOAD = 3;
	private static final int EVENT_START_TEST_DOWNLOAD = 4;
	private static final int EVENT_FINISH_TEST = 5;
	private static final int EVENT_ERROR = 6;
	private static final int EVENT_CANCEL = 7;

	private View mainView;
	Button mButton;
	private LinearLayout mNetworkIssueLayout;
	/**
	 * Created in initView, so it is still null before the first onCreateView; onStart and onStop
	 * register and unregister it only when it is non-null.
	 */
	private StopTestReceiver mStopTestReceiver;
	/**
	 * Kept so that onDestroy removes the same observer instance that initView added to the system
	 * broadcast subject.
	 */
	private BroadcastObserver broadcastObserver;
	private TestChangeReciver testChangeReciver;
	ProgressBar mProgressBar;

	private RelativeLayout mStatusLayout;

	private ImageView mLatencyPlaceholderImage;
	private ImageView mUploadPlaceholderImage;
	private ImageView mDownloadPlaceholderImage;
	ImageView mNeedleImage;
	private ImageView mMeterImage;
	private ImageView historyImageView;
	TextView mLatencyTextView;
	TextView mUploadTextView;
	TextView mDownloadTextView;
	TextView mCurStatusTextView;
	TextView mProgressValueTextView;
	TextView mSpeedValueTextView;

	private ImageView mNetworkImage;

	TextView mSpeedUnitTextView;
	private AdView adView;
	private RelativeLayout bannerLayout;
	

	/**
	 * Built in onCreateView just before initView; onResume reads its record formatter to redisplay
	 * the last record's speeds.
	 */
	ActionDispatcher settingContext;

	CommonPreferenceDao mCommonPreferenceDao;

	/**
	 * Recreated in each startTest before startDetectLatency uses it, and null until the first
	 * test. The cancel/error branch of refreshResultView, which onResume's stopTest can reach
	 * before any test, checks it for null.
	 */
	private AlphaAnimation mAlphaAnimation;

	/**
	 * Testers of the current run. stopTest stops each one that has been created; starting a stage
	 * again replaces the old instance rather than clearing it.
	 */
	SpeedDownloadTester downloadSpeedTester;
	SpeedUploadTester uploadSpeedTester;
	LatencyTester latencyTester;

	NetworkOperate mNetworkOperate;

	Handler mHandler;

	/**
	 * True from startTest until testFinished, testCancel or testError. It gates the download and
	 * upload stages, the start button's visibility in updateNetworkImageView, and
	 * TestChangeReciver's simulated click.
	 */
	private boolean mTesting = false;
	/**
	 * Stays null until the first startTest. onResume redisplays its upload and download speeds
	 * when they are present, and testFinished saves it.
	 */
	Record record = null;

	/**
	 * Set by TestChangeReciver when it simulates a click, and cleared by onResume and
	 * testFinished; testFinished uses it to choose which success event is logged.
	 */
	boolean cameFromToolbox = false;//是否来自工具箱
	/**
	 * Optional callback set through setTextViewPressInterface; pushResultView hands it the record
	 * only when the app's speed-test flag is set.
	 */
	private ClickCallback pressInterface;

	App app;

	// 按钮监听
	private View.OnClickListener onClick = new FragmentClickListener(this);

	/**
	 * Listener instances are built once per fragment and reused for every run; each speed listener
	 * is wrapped in a new SpeedListenerAdapter every time a tester starts.
	 */
	private LatencyListener detectLatencyListener = new LatencyListenerImpl(this);
	private SpeedListener detectUploadSpeedListener =new UploadSpeedListenerImpl(this);
	private SpeedListener detectDownloadSpeedListener = new DownloadSpeedListenerImpl(this);
	/**
	 * Queued on the LocationTracker singleton by pushResultView after a flagged result.
	 */
	private Runnable loadRankRunnable = new LoadRankTask(this);

	Handler eventHandler = new FragmentEventHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity is kept as the context. refreshResultView casts it to BaseActivity
		// for the failure toast, so the host must be a BaseActivity or that cast throws.
		context = getActivity();

		App.setAppViewGaEvent(context, App.TrackerName.APP_TRACKER, screenPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across view recreation. initView, the observer and the
		// TestChangeReciver registration therefore run once per fragment instance, and onDestroy
		// unregisters the receiver and removes the observer once.
		if(null ==mainView)
		{

			mainView = inflater.inflate(R.layout.fragment_testspeed,
					container, false);

			settingContext = new ActionDispatcher(context);

			// 初始化组件
			initView();

			// Stays registered for the fragment's whole life, unlike StopTestReceiver, which is
			// registered only between onStart and onStop.
			testChangeReciver = new TestChangeReciver(this);
			getActivity().registerReceiver(testChangeReciver,new IntentFilter(TestChangeReciver.ACTION_NAME)); 
		}

		// A cached view returned again may still be attached to its old container. Detaching it
		// first avoids giving one view two parents, which Android rejects with an
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}

		return mainView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// showBanner recreates the ad view on every resume, so only the latest one is left to
		// destroy here.
		if (adView != null) {
			adView.destroy();
		}
		if (testChangeReciver != null) {
			getActivity().unregisterReceiver(testChangeReciver);
		}
		// Removes the observer that initView added.
		SystemBroadcastReceiver.getSubject().deleteObserver(broadcastObserver);
	}

	@Override
	public void onResume() {
		super.onResume();

		cameFromToolbox = false;

		// The rating dialog appears on any resume where SessionHelper reports the ask state, not
		// just once.
		if (SessionHelper.getState(context) == SessionHelper.STATE_ASK) {
			showScoreAlert();
		}

		if(mNetworkOperate.getNetworkType() == Constant.NO_NET)
		{
			//如果网络不可用，则停止测试
			stopTest();
		}

		// 显示网络图标
		updateNetworkImageView(mNetworkOperate.getNetworkType());

		// 显示速度单位
		MeterStyle style = MeterStyleProvider.getStyle(context);
		// Meter artwork and unit label are re-read from the current style on each resume, so a
		// changed setting takes effect when the user returns to this screen.
		mMeterImage.setImageResource(style.getImageResource());
		mSpeedUnitTextView.setText(style.toString());

		// Re-renders the last record's speeds through the current formatter, so a unit change
		// shows up here. The dial shows the upload speed; the latency text is not rewritten.
		if(record != null)
		{
			RecordFormatter formatter = settingContext.getDispatcherState().getRecordFormatter();
			if(record.getUploadSpeed() != null)
			{
				// The speed is truncated to int before formatting, so 12.9 becomes 12. The "data"
				// entry of getSpeedMap's map is the text shown on the dial.
				mSpeedValueTextView.setText(formatter.getSpeedMap(record.getUploadSpeed().intValue())
						.get("data"));
				mUploadTextView.setText(formatter.formatSpeed(record.getUploadSpeed().intValue()));
			}
			if(record.getDownloadSpeed() != null)
			{
				mDownloadTextView.setText(formatter.formatSpeed(record.getDownloadSpeed().intValue()));
			}
		}

		// Starts a new background thread running CheckInstallTask on every resume.
		CheckInstall();

		// Refreshes Umeng online parameters. A non-empty "speedtest" value is passed to the
		// application object; an empty or missing value leaves the existing setting alone.
		MobclickAgent.updateOnlineConfig(context);
		String config = MobclickAgent.getConfigParams(context, "speedtest");		
		if (!TextUtils.isEmpty(config)) {
			app.setSpeedTestParam(config);
		}
		// Replaces any banner that is already shown.
		showBanner();
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onStart() {
		super.onStart();

		// The receiver listens only while the fragment is started, so a stop broadcast sent while
		// it is stopped is not received.
		if(mStopTestReceiver != null)
		{
			IntentFilter filter = new IntentFilter(StopTestReceiver.ACTION_NAME);
			context.registerReceiver(mStopTestReceiver, filter);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (mStopTestReceiver != null)
		{
			context.unregisterReceiver(mStopTestReceiver);
		}
	}

	/**
	 * 初始化UI组件
	 */
	private void initView() {

		// The application object cast to App; other methods read and clear its speed-test flag
		// through this reference.
		app = (App)context.getApplicationContext();

		mNetworkOperate = new NetworkOperate(context);
		mHandler = new Handler(Looper.getMainLooper());

		mCommonPreferenceDao = new CommonPreferenceDao(context);

		mButton = mainView.findViewById(R.id.fragment_testspeed_speed_ibtn);
		// The tag holds EVENT_START_TEST as an Integer. TestChangeReciver casts it back, so
		// storing any other type here would break that receiver.
		mButton.setTag(Integer.valueOf(EVENT_START_TEST));

		mainView.findViewById(R.id.fragment_testspeed_panel).setOnClickListener(new PanelClickListener(this));

		mNetworkIssueLayout = mainView.findViewById(R.id.fragment_testspeed_speed_layout);
		// Stays hidden until updateNetworkImageView sees network type 0.
		mNetworkIssueLayout.setVisibility(View.INVISIBLE);
		mNetworkIssueLayout.setOnClickListener(new NetworkIssueClickListener(this));

		mProgressBar = mainView.findViewById(R.id.fragment_testspeed_progressbar);
		mProgressBar.setProgress(0);

		mStatusLayout = mainView.findViewById(R.id.fragment_testspeed_result_layout);
		
		mLatencyPlaceholderImage = (ImageView) mainView
				.findViewById(R.id.fragment_testspeed_latency_imageview);
		mUploadPlaceholderImage = (ImageView) mainView
				.findViewById(R.id.fragment_testspeed_upload_imageview);
		mDownloadPlaceholderImage = (ImageView) mainView
				.findViewById(R.id.fragment_testspeed_download_imageview);
		mNeedleImage = mainView.findViewById(R.id.cur_speed_image);
		mMeterImage = mainView.findViewById(R.id.speed_meter_imageview);
		historyImageView = mainView.findViewById(R.id.fragment_testspeed_history);
		mLatencyTextView = mainView.findViewById(R.id.fragment_testspeed_latency_textview);
		mUploadTextView = mainView.findViewById(R.id.fragment_testspeed_upload_textview);
		mDownloadTextView = mainView.findViewById(R.id.fragment_testspeed_download_textview);
		mCurStatusTextView = mainView.findViewById(R.id.fragment_testspeed_progress_status_textview);
		mProgressValueTextView = (TextView) mainView
				.findViewById(R.id.fragment_testspeed_progress_speed_textview);
		mSpeedValueTextView = mainView.findViewById(R.id.cur_speed);
		mSpeedUnitTextView = mainView.findViewById(R.id.cur_speed_unit);

		mNetworkImage = mainView.findViewById(R.id.fragment_testspeed_gauge_image);

		// Puts the three result slots into their placeholder state before any test runs.
		refreshResultView(EVENT_PREPARED_TEST);

		mButton.setOnClickListener(new SpeedTestClickListener(this));

		// Adds the observer and keeps it in broadcastObserver in one step, so onDestroy can remove
		// the same instance.
		SystemBroadcastReceiver.getSubject().addObserver(broadcastObserver = new BroadcastObserver(this));

		// Created here but registered only in onStart.
		mStopTestReceiver = new StopTestReceiver(this);
		bannerLayout = mainView.findViewById(R.id.banner_ad);
		historyImageView.setOnClickListener(onClick);
		mainView.findViewById(R.id.ll_network_state).setOnClickListener(onClick);

	}

	/**
	 * Opens the URL with an ACTION_VIEW intent. Any exception, such as no activity to handle it,
	 * produces the no-browser toast instead.
	 */
	private void down(String downpath)
	{
		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downpath)));
		} catch (Exception e) {
			Toast.makeText(context, getString(R.string.no_browser), Toast.LENGTH_LONG).show();
		}
	}
	private void CheckInstall()
	{
		new Thread(new CheckInstallTask(this)).start();
	}




	/**
	 * Opens NetWorkActivity with the fade and hold transition animations.
	 */
	final void pushNetworkSettingView()
	{
		Intent intent = new Intent(getActivity(),NetWorkActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Reads top10.json through App, parses it with the application object and appends the entries.
	 * A null JSON leaves the list unchanged; any failure, including a null list, is only logged.
	 */
	final void addSiteAppinfo(List<RecommendApp> recommdata) {
		try {
			JSONObject jsonObject =  App.readFromFiles(context,"top10.json");
			if(null != jsonObject)
			{
				List<RecommendApp> alist = app.ParseTopinfoDefault(context, jsonObject);
				recommdata.addAll(alist);
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends at most one app: the first entry of the "GAME" array, used only when that key is
	 * present and not null. An empty array or a missing field throws before the add, so nothing is
	 * added and the error is only logged.
	 */
	private void addCnBanner(List<RecommendApp> recommdata) {
		JSONObject jsonsdata = app.getCnBanner(context);

		if(jsonsdata != null)
		{
			try{
				if(!jsonsdata.isNull("GAME"))
				{
					JSONObject jdata = jsonsdata.getJSONArray("GAME").getJSONObject(0);
					RecommendApp rapp = new RecommendApp();
					rapp.name=jdata.getString("name");
					rapp.packageName=jdata.getString("packagename");
					rapp.downloadUrl=jdata.getString("download");
					rapp.iconUrl=jdata.getString("iconurl");
					rapp.brief=jdata.getString("brief");
					recommdata.add(rapp);
				}
			}catch(Throwable e)
			{
				e.printStackTrace();
			}


		}
	}
	/**
	 * Appends apps from "game", "video", "shopping" and "browser", in that order. All four arrays
	 * are fetched before any loop runs, so if one key is missing nothing is added. A bad entry
	 * stops parsing there, and entries added before it stay. Unlike addCnBanner, no "brief" is
	 * read.
	 */
	final void addRecommInfo(List<RecommendApp> recommdata,JSONObject jsonObject) {
		if(null != jsonObject)
		{
			if(null == recommdata )recommdata=new ArrayList<RecommendApp>();
			try {

				JSONArray gamearr = jsonObject.getJSONArray("game");

				JSONArray videoarr =  jsonObject.getJSONArray("video");
				JSONArray shoparr = jsonObject.getJSONArray("shopping");
				JSONArray brosearr = jsonObject.getJSONArray("browser");
				for(int i = 0;i < gamearr.length();i++)
				{
					RecommendApp rapp = new RecommendApp();
					JSONObject jdata = gamearr.getJSONObject(i);
					rapp.name=jdata.getString("name");
					rapp.packageName=jdata.getString("packagename");
					rapp.downloadUrl=jdata.getString("download");
					rapp.iconUrl=jdata.getString("iconurl");
					recommdata.add(rapp);
				}
				for(int i = 0;i < videoarr.length();i++)
				{
					RecommendApp rapp = new RecommendApp();
					JSONObject jdata = videoarr.getJSONObject(i);
					rapp.name=jdata.getString("name");
					rapp.packageName=jdata.getString("packagename");
					rapp.downloadUrl=jdata.getString("download");
					rapp.iconUrl=jdata.getString("iconurl");
					recommdata.add(rapp);
				}
				for(int i = 0;i < shoparr.length();i++)
				{
					JSONObject jdata = shoparr.getJSONObject(i);
					RecommendApp rapp = new RecommendApp();
					rapp.name=jdata.getString("name");
					rapp.packageName=jdata.getString("packagename");
					rapp.downloadUrl=jdata.getString("download");
					rapp.iconUrl=jdata.getString("iconurl");
					recommdata.add(rapp);
				}
				for(int i = 0;i<brosearr.length();i++)
				{
					JSONObject jdata = brosearr.getJSONObject(i);
					RecommendApp rapp = new RecommendApp();
					rapp.name=jdata.getString("name");
					rapp.packageName=jdata.getString("packagename");
					rapp.downloadUrl=jdata.getString("download");
					rapp.iconUrl=jdata.getString("iconurl");
					recommdata.add(rapp);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the package manager for the application info; a NameNotFoundException means the package
	 * is absent. GET_UNINSTALLED_PACKAGES also counts packages that were uninstalled but kept
	 * their data directory.
	 */
	final boolean existPackage(String packageName)
	{
		boolean exists = false;
		try
		{
			context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			exists= true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			exists= false;
		}
		return exists;
	}

	/**
	 * 推送结果
	 */
	private void pushResultView() {
		// With the speed-test flag set, the record goes to pressInterface and the dial is reset in
		// place, and the flag is cleared so the next result takes the normal path. Otherwise
		// TestSpeedResultActivity opens with request code 0, which onActivityResult handles.
		if(app.getSpeedTestFlag())
		{

			saveRecord();
			app.setSpeedTestFlag(false);
			if(pressInterface!=null) pressInterface.onResult(record);
		
			LocationTracker.getInstance().addCallback(loadRankRunnable);

			if(mSpeedValueTextView!=null)mSpeedValueTextView.setText("0");
			if(mNeedleImage!=null)NeedleAnimator.setAngle(mNeedleImage,0f);

		}else{
			// 推送结果给详细页面
			Intent intent = new Intent(context, TestSpeedResultActivity.class);
			intent.putExtra("record", record);
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}



	/**
	 * 刷新测试状态图
	 * 		message信息：<br>EVENT_PREPARED_TEST 准备测试<br>
	 * 					EVENT_START_TEST_LATENCY 开始测试延迟<br>
	 * 					EVENT_START_TEST_DOWNLOAD 开始测试下载速度<br>
	 * 					EVENT_START_TEST_UPLOAD 开始测试上传速度<br>
	 * 					EVENT_FINISH_TEST 完成测试<br>
	 * 					EVENT_ERROR 测试出错<br>
	 * 					EVENT_CANCEL 取消测试
	 */
	final void refreshResultView(int event) {
		LogUtil.d("TestSpeedFragment", "event:" + event);

		// Each case sets the visibility of the three placeholders and the three result texts. A
		// placeholder shows while its value is pending and its text shows once the value is known.
		// So the latency text appears at the download stage, and the download text appears at the
		// upload stage.
		switch (event) {
		case EVENT_PREPARED_TEST:
			mLatencyPlaceholderImage.setVisibility(View.VISIBLE);
			mUploadPlaceholderImage.setVisibility(View.VISIBLE);
			mDownloadPlaceholderImage.setVisibility(View.VISIBLE);
			mLatencyTextView.setVisibility(View.GONE);
			mUploadTextView.setVisibility(View.GONE);
			mDownloadTextView.setVisibility(View.GONE);

			break;
		case EVENT_START_TEST_LATENCY:
			mCurStatusTextView
			.setText(getString(R.string.test_speed_progress_detect_latency));
			// The bar is set to full when latency starts, and the numeric progress label is
			// cleared.
			mProgressBar.setProgress(100);
			mProgressValueTextView.setText("");

			// One shared AlphaAnimation moves from image to image. Starting it on the new stage's
			// view and clearing the previous view's animation makes the blink follow the current
			// stage.
			mLatencyPlaceholderImage.startAnimation(mAlphaAnimation);
			mAlphaAnimation.start();

			mLatencyPlaceholderImage.setVisibility(View.VISIBLE);
			mUploadPlaceholderImage.setVisibility(View.VISIBLE);
			mDownloadPlaceholderImage.setVisibility(View.VISIBLE);
			mLatencyTextView.setVisibility(View.GONE);
			mUploadTextView.setVisibility(View.GONE);
			mDownloadTextView.setVisibility(View.GONE);

			break;
		case EVENT_START_TEST_UPLOAD:
			mDownloadPlaceholderImage.clearAnimation();
			mUploadPlaceholderImage.startAnimation(mAlphaAnimation);

			mLatencyPlaceholderImage.setVisibility(View.GONE);
			mUploadPlaceholderImage.setVisibility(View.VISIBLE);
			mDownloadPlaceholderImage.setVisibility(View.GONE);
			mLatencyTextView.setVisibility(View.VISIBLE);
			mUploadTextView.setVisibility(View.GONE);
			mDownloadTextView.setVisibility(View.VISIBLE);
			break;
		case EVENT_START_TEST_DOWNLOAD:
			mLatencyPlaceholderImage.clearAnimation();
			mDownloadPlaceholderImage.startAnimation(mAlphaAnimation);

			mLatencyPlaceholderImage.setVisibility(View.GONE);
			mUploadPlaceholderImage.setVisibility(View.VISIBLE);
			mDownloadPlaceholderImage.setVisibility(View.VISIBLE);
			mLatencyTextView.setVisibility(View.VISIBLE);
			mUploadTextView.setVisibility(View.GONE);
			mDownloadTextView.setVisibility(View.GONE);
			break;
		case EVENT_FINISH_TEST:
			// 取消动画
			mAlphaAnimation.cancel();
			mUploadPlaceholderImage.clearAnimation();
			mLatencyPlaceholderImage.setVisibility(View.GONE);
			mUploadPlaceholderImage.setVisibility(View.GONE);
			mDownloadPlaceholderImage.setVisibility(View.GONE);
			mLatencyTextView.setVisibility(View.VISIBLE);
			mUploadTextView.setVisibility(View.VISIBLE);
			mDownloadTextView.setVisibility(View.VISIBLE);
			break;
		case EVENT_ERROR:
		case EVENT_CANCEL:
			// Error and cancel both return the screen to idle: placeholders back, start button
			// shown, status area hidden, network icon refreshed. The failure toast is shown for
			// both codes, but only while the fragment is added, because getResources needs an
			// attached fragment.
			if(mAlphaAnimation != null)
			{
				mAlphaAnimation.reset();
				mAlphaAnimation.cancel();
			}
			mUploadPlaceholderImage.clearAnimation();
			mLatencyPlaceholderImage.clearAnimation();
			mDownloadPlaceholderImage.clearAnimation();
			mLatencyPlaceholderImage.setVisibility(View.VISIBLE);
			mUploadPlaceholderImage.setVisibility(View.VISIBLE);
			mDownloadPlaceholderImage.setVisibility(View.VISIBLE);
			mLatencyTextView.setVisibility(View.GONE);
			mUploadTextView.setVisibility(View.GONE);
			mDownloadTextView.setVisibility(View.GONE);

			mButton.setVisibility(View.VISIBLE);
			mButton.setText(R.string.test_speed_action_start);
			mStatusLayout.setVisibility(View.INVISIBLE);
			if(isAdded())
			{
				((BaseActivity)context).showToastIfSlow(getResources().getText(R.string.test_failed).toString());
			}
			updateNetworkImageView(mNetworkOperate.getNetworkType());
			break;
		}
	}

	/**
	 * 保存测试记录
	 */
	private void saveRecord() {
		// 执行保存历史记录任务
		RecordStore.save(record);
	}


	/**
	 * 显示banner广告
	 */
	private void showBanner(){
		// The previous ad is detached and destroyed before a new one is created, so repeated
		// resumes do not stack banners.
		if (adView != null) {
			bannerLayout.removeView(adView.getView());
			adView.destroy();
		}
		adView = AdManager.create(getActivity());
		bannerLayout.addView(adView.getView());
		adView.load();
	}
	/**
	 * Builds and shows a two-button rating dialog whose button and dismiss handlers are separate
	 * classes holding this fragment. Each showing is logged to both analytics services.
	 */
	private void showScoreAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 设置对话框的标题
		builder.setMessage(R.string.rate_alert_none_alpha_action_really_want_score)
		.setTitle(R.string.rate_alert_none_alpha_action_title);

		// 为对话框设置一个"确定"按钮
		builder.setPositiveButton(R.string.rate_alert_none_alpha_action_want_score,
				new ScorePositiveListener(this));

		// 为对话框设置一个“取消”按钮
		builder.setNegativeButton(R.string.rate_alert_none_alpha_action_ignore,
				new ScoreNegativeListener(this));

		// 使用Builder类创建一个Dialog对象
		AlertDialog dialog = builder.create();

		dialog.setOnDismissListener(new ScoreDismissListener(this));
		// 让对话框显示
		dialog.show();

		MobclickAgent.onEvent(context, "122_showScoreAlert");
		App.setGaEvent(context, App.TrackerName.APP_TRACKER, TestSpeedFragment.screenPath,
				"Stat_2_8_0_评分框_展示", null);
	}
	/**
	 * 开始测试下载速度
	 * <br>注意相关联的事件和UI显示
	 * 	<br>EVENT_START_TEST_DOWNLOAD
	 */
	final void startDetectDownloadSpeed() {
		// Does nothing once mTesting has been cleared, so a call that arrives after the run has
		// ended does not start a new tester.
		if (mTesting) {
			refreshResultView(EVENT_START_TEST_DOWNLOAD);
			// The network type is read at the moment this stage starts, not at startTest.
			downloadSpeedTester = new SpeedDownloadTester(context,mNetworkOperate .getNetworkType());
			downloadSpeedTester.setListener(new SpeedListenerAdapter(detectDownloadSpeedListener));
			downloadSpeedTester.start();
			LogUtil.d("TestSpeedFragment", "start test download speed");
		}
	}

	/**
	 * 开始测试延迟
	 * <br>注意相关联的事件和UI显示
	 * 	<br>EVENT_START_TEST_LATENCY
	 */
	private void startDetectLatency() {
		// 0. init UI
		refreshResultView(EVENT_START_TEST_LATENCY);

		// Unlike the later stages, latency starts without checking mTesting, because startTest
		// sets it just before calling here.
		latencyTester = new LatencyTester(context);

		// 2. set latency tester ping server listener
		latencyTester.setListener(detectLatencyListener);
		latencyTester.start();

		// init best to connect server.
		new Thread(new ServerLookupTask(context,mNetworkOperate.getNetworkType()))
		.start();
	}


	/**
	 * 开始测试上传速率
	 * <br>注意相关联的事件和UI显示
	 * 	<br>EVENT_START_TEST_UPLOAD
	 */
	final void startDetectUploadSpeed() {
		// Same mTesting guard as the download stage.
		if (mTesting) {
			refreshResultView(EVENT_START_TEST_UPLOAD);
			uploadSpeedTester = new SpeedUploadTester(context,
					mNetworkOperate.getNetworkType());
			uploadSpeedTester.setListener(new SpeedListenerAdapter(
					detectUploadSpeedListener));
			uploadSpeedTester.start();

			LogUtil.d("TestSpeedFragment", "start test upload speed");
		}
	}

	/**
	 * Opens a recommended app's download link at most once per package. Packages already marked
	 * pushed are skipped; otherwise the mark is written false, and it is set true after down runs
	 * with a non-empty URL. Because down catches launch failures, a failed launch still leaves the
	 * package marked.
	 */
	private void startRecommApp(RecommendApp rapp)
	{

		if(!RecommendStateStore.isPushed(context, rapp.packageName))
		{
			RecommendStateStore.setPushed(context, rapp.packageName,false);
			if(!TextUtils.isEmpty(rapp.downloadUrl))
			{
				down(rapp.downloadUrl);
				RecommendStateStore.setPushed(context, rapp.packageName,true);
			}
		}
	}

	/**
	 * 开始测试
	 */
	final void startTest() {
		// Order matters here: mTesting must be true and mAlphaAnimation must exist before
		// startDetectLatency, because the latency UI state starts that animation.
		mTesting = true;
		mButton.setVisibility(View.INVISIBLE);
		mButton.setText(R.string.test_speed_action_start);
		mStatusLayout.setVisibility(View.VISIBLE);
		// 0. init record
		record = new Record();
		record.setTime(new Date());

		// record network type
		record.setNetType((short) mNetworkOperate.getNetworkType());

		// Fades from 20% to full opacity over one second and back, repeating until
		// refreshResultView cancels or clears it.
		mAlphaAnimation = new AlphaAnimation(0.2f, 1.0f);
		mAlphaAnimation.setDuration(1000);
		mAlphaAnimation.setFillAfter(true);
		mAlphaAnimation.setFillEnabled(true);
		mAlphaAnimation.setRepeatCount(Animation.INFINITE);
		mAlphaAnimation.setRepeatMode(Animation.REVERSE);

		// 1. start detect latency
		startDetectLatency();

		// The numeric network type, for example "2", becomes the event value.
		MobclickAgent.onEvent(context, "120_testspeed", mNetworkOperate.getNetworkType()+"");
		App.setGaEvent(context, App.TrackerName.APP_TRACKER, TestSpeedFragment.screenPath,
				"Stat_2_8_0_测速_开始", "测速_开始_模式:" + App.getNetType(context));
	}

	/**
	 * 停止测试
	 * <br>注意相关联的事件和UI显示
	 * 	<br>EVENT_CANCEL
	 */
	final void stopTest() {
		// Stops every tester created so far, including those from stages that have already
		// finished; testCancel then clears mTesting so the guarded stage starters stay idle.
		if (downloadSpeedTester != null) {
			downloadSpeedTester.stop();
		}
		if (uploadSpeedTester != null) {
			uploadSpeedTester.stop();
		}
		if (latencyTester != null) {
			latencyTester.stop();
		}
		testCancel();
	}

	final void testCancel(){

		mTesting = false;

		refreshResultView(EVENT_CANCEL);
	}

	/**
	 * Same as testCancel except for the event code; refreshResultView treats both codes alike.
	 */
	final void testError(){
		mTesting = false;

		refreshResultView(EVENT_ERROR);

	}
	/**
	 * Saves the record, routes it through pushResultView, then restores the idle screen. mTesting
	 * is cleared only after the result has been routed and the button restored.
	 */
	final void testFinished()
	{
		saveRecord();

		pushResultView();

		// Tells SessionHelper that a test completed; onResume asks the same helper whether to show
		// the rating dialog.
		SessionHelper.markCompleted(context);

		mButton.setVisibility(View.VISIBLE);
		mButton.setText(R.string.test_speed_action_start);

		mStatusLayout.setVisibility(View.INVISIBLE);
		mTesting = false;

		MobclickAgent.onEvent(context, "1000_testspeedSucceed");
		MobclickAgent.onEvent(context, "Stat_2_7_0_testspeed_sucess", getNetType(mNetworkOperate));

		//如果是从工具箱中点击测试进来的，那么需要将一键测速，统计协议数量埋点下去
		if(cameFromToolbox)
		{
			cameFromToolbox = false;
			MobclickAgent.onEvent(context, "Stat_2_7_0_toolbox_testspeedSucceed");
			App.setGaEvent(context, App.TrackerName.APP_TRACKER, TestSpeedFragment.screenPath,
					"Stat_2_8_0_工具箱_测速_成功", "工具箱_测速_成功：" + getNetType(mNetworkOperate));
		}else{
			App.setGaEvent(context, App.TrackerName.APP_TRACKER, TestSpeedFragment.screenPath,
					"Stat_2_8_0_测速_成功", "测速_成功：" + getNetType(mNetworkOperate));
		}

	}

	public TestSpeedFragment setTextViewPressInterface(ClickCallback pi)
	{
		pressInterface=pi;
		return this;
	}

	/**
	 * Maps type codes to analytics labels: 0 to NONET, 1 to GPRS, 2 to WIFI. Any other code yields
	 * an empty string.
	 */
	final String getNetType(NetworkOperate network) {
		String netType = "";
		switch (network.getNetworkType()) {
		case 0:
			netType = "NONET";
			break;
		case 1:
			netType = "GPRS";
			break;
		case 2:
			netType = "WIFI";
			break;
		}
		return netType;
	}

	/**
	 * 根据网络类型更新按钮和网络图标
	 */
	final void updateNetworkImageView(int networkType) {
		LogUtil.d("TestSpeedFragment", "network type : " + networkType);

		// Type 2 shows the lit gauge and type 1 the unlit one. Type 0 shows the unlit gauge plus
		// the network-issue layout, and resets the needle and speed to zero. Other values change
		// nothing. The button's visibility changes only when no test is running, so a running test
		// keeps it hidden.
		switch (networkType) {
		case 2:
			if (!mTesting) {
				mButton.setVisibility(View.VISIBLE);
			}
			mNetworkIssueLayout.setVisibility(View.GONE);
			mNetworkImage
			.setImageResource(R.drawable.test_speed_gauge_on);
			break;
		case 1:
			if (!mTesting) {
				mButton.setVisibility(View.VISIBLE);
			}
			mNetworkIssueLayout.setVisibility(View.GONE);
			mNetworkImage
			.setImageResource(R.drawable.test_speed_gauge_off);
			break;
		case 0:
			if (!mTesting) {
				mButton.setVisibility(View.GONE);
			}
			mNetworkIssueLayout.setVisibility(View.VISIBLE);
			mNetworkImage.setImageResource(R.drawable.test_speed_gauge_off);
			NeedleAnimator.setAngle(mNeedleImage, 0);
			mSpeedValueTextView.setText("0");
			break;
		}
	}


	// 页面切换完成回调方法，用于处理切换后的操作
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("TestSpeedFragment", "onActivityResult requestCode:" + requestCode + "\t"
				+ "resultCode:" + resultCode);
		// Request code 0 is the one pushResultView uses for the result screen; an OK result resets
		// the dial and needle to zero.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				if(mSpeedValueTextView!=null)mSpeedValueTextView.setText("0");
				if(mNeedleImage!=null)NeedleAnimator.setAngle(mNeedleImage,0f);
			}
		}
	}

	/**
	 * 监听结束测速广播消息
	 * 
	 */
	public static final class StopTestReceiver extends BroadcastReceiver {
		/** 消息名称 */
		public static final String ACTION_NAME = "StopTestReceiver";

		/**
		 * Held so that onReceive can call stopTest on the fragment that registered this receiver.
		 */
		final TestSpeedFragment fragment;

		public StopTestReceiver(TestSpeedFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("TestSpeedFragment", "StopTestReceiver stopTest");
			fragment.stopTest();// 停止测速
		}
	}

	/**
	 * Starts a test from a broadcast by clicking the start button programmatically, so the same
	 * click listener as a user tap runs.
	 */
	public static class TestChangeReciver extends BroadcastReceiver {
		public static final String ACTION_NAME = "TestChangeReciver";

		final TestSpeedFragment fragment;

		public TestChangeReciver(TestSpeedFragment fragment)
	    {
			this.fragment = fragment;

	    }

		@Override
		public void onReceive(Context context, Intent intent) {
	    	// The tag must always hold an Integer, or this cast fails. A click is simulated only
	    	// while the app's speed-test flag is set, the tag equals EVENT_START_TEST (1) and no
	    	// test is running, so a test that is already running is not clicked again. onResume clears
	    	// cameFromToolbox, so the flag set here is kept only if no resume happens before
	    	// testFinished reads it.
	    	if(fragment.app.getSpeedTestFlag() && (((Integer)fragment.mButton.getTag()).intValue() == EVENT_START_TEST) && !fragment.mTesting)
	    	{
				// performClick runs the listener set in initView synchronously, before
				// cameFromToolbox is set here, so that listener still sees the previous value.
				fragment.mButton.performClick();

				fragment.cameFromToolbox = true;
	    	}
		}
	}
}
