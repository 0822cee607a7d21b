/*
 * Fragment for the tools page with two entries: phone boost and Wi-Fi analysis. A boost tap starts
 * a BoostTask on a new thread and shows a dialog with a loading animation. When the task calls
 * boostComplete, the animation is finished and a dismiss listener is set that shows the result in
 * a toast. The finish view's listener closes the dialog. Repeat boosts are blocked by the boosting
 * flag and by a 60-second cooldown read from "last_boost_time". Both entries are blocked while a
 * speed test is running. onResume starts a download of router brand data when the time stored
 * under "RouterBrandsInfo" is more than three days old.
 */
package com.bravidor.speedtestmaster.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;


import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.activity.WifiAnalyzeActivity;
import com.bravidor.speedtestmaster.boost.AnimatedCircleLoadingView;
import com.bravidor.speedtestmaster.boost.component.finish.FinishedView;
import com.bravidor.speedtestmaster.core.BoostTask;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.core.TaskManager;
import com.bravidor.speedtestmaster.stat.StatAgent;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.wifianalysis.FiledownRunnable;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class ToolsFragment extends Fragment implements View.OnClickListener, BoostTask.BoostCompleteListener {
	private Context context;
	private View rootView;
	private Dialog dialog;
	private AnimatedCircleLoadingView loadingView;
	private SpeedTestService speedTestService;
	/**
	 * True from the boost tap until boostComplete; it blocks a second task while the first has not
	 * yet written last_boost_time.
	 */
	private boolean boosting = false;

	/**
	 * Message 0 carries a String of the form "count,released". It is split on commas, and parts[0]
	 * is parsed as a long and narrowed to int. It has the same effect as boostComplete: finish the
	 * animation and set the dismiss toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadingView.finishLoading();
				final String payload = (String) msg.obj;
				final String[] parts = payload.split(",");
				final int count = (int) SpeedTestUtils.parseLong(parts[0]);
				if (dialog != null) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Toast.makeText(context, String.format(context.getResources()
									.getString(R.string.text_label_clearservice), count, parts[1]), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		// Assumes the host is a SpeedTestActivity. The service is fetched again on every call,
		// including when the cached view is returned.
		speedTestService = ((SpeedTestActivity)getActivity()).getSpeedTestService();
		// The inflated view is kept across view recreation, so inflation and click wiring happen
		// only once.
		if (rootView != null) {
			return rootView;
		}
		context = getActivity();
		rootView = inflater.inflate(R.layout.fragment_tools_old, null);
		initViews();
		return rootView;
	}

	private void initViews() {
		RelativeLayout phoneBoostLayout = rootView.findViewById(R.id.phone_boost_layout);
		bindTouchFeedback(phoneBoostLayout);
		phoneBoostLayout.setOnClickListener(this);
		RelativeLayout wifiAnalysisLayout = rootView.findViewById(R.id.wifi_analysis_layout);
		bindTouchFeedback(wifiAnalysisLayout);
		wifiAnalysisLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		long lastSuccessTime = SharedPreferenceUtil.getLongParam(context, "RouterBrandsInfo");
		// Three days is 259,200,000 ms, which still fits in an int.
		if (System.currentTimeMillis() - lastSuccessTime > 3 * 24 * 60 * 60 * 1000) {
			String json = OnlineConfigAgent.getInstance().getConfigParams(context, "RouterBrandsInfo");
			if (!TextUtils.isEmpty(json)) {
				TaskManager.getInstance().submit(new FiledownRunnable(context, json));
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// While a speed test runs, both entries only show a toast.
		if(speedTestService!=null&&speedTestService.isTesting())
		{
			Toast.makeText(context, context.getResources().getString(R.string.testing_now), Toast.LENGTH_SHORT).show();
			return;
		}
		int id = v.getId();
		if (id == R.id.phone_boost_layout) {
			StatAgent.logEvent(context, "Stat_3_7_3_tools_page_phone_boost");
			final long lastBoostTime = SharedPreferenceUtil.getLongParam(context, "last_boost_time");
			// Example: a boost that finished 45 s ago fails this test, and the boosted_just_now
			// toast is shown.
			if (System.currentTimeMillis() - lastBoostTime > 60 * 1000) {
				if (!boosting) {
					boosting = true;
					// The task starts before the dialog exists, and this fragment is its
					// completion listener.
					new Thread(new BoostTask(context, ToolsFragment.this)).start();
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View boostView = inflater.inflate(R.layout.boost_layout, null);
					RelativeLayout boostRootLayout = boostView.findViewById(R.id.boostRootLayout);
					// The minimum sizes are larger than any screen, so the root stretches as far
					// as the dialog window allows.
					boostRootLayout.setMinimumWidth(10000);
					boostRootLayout.setMinimumHeight(10000);
					dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(boostView);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					loadingView = boostView.findViewById(R.id.circle_loading_view);
					// The dialog cannot be dismissed for the first 4000 ms. After that the posted
					// runnable makes it cancelable.
					dialog.setCancelable(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialog != null) {
								dialog.setCancelable(true);
							}
						}
					}, 4000);
					dialog.show();
					loadingView.startLoading();
					// When the finish animation reports done, the dialog is dismissed. That fires
					// the dismiss toast if boostComplete has already set it.
					loadingView.setListener(new FinishedView.BoostFinishedListener() {
						@Override
						public void onBoostFinished() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			} else {
				Toast.makeText(context, context.getResources()
						.getString(R.string.boosted_just_now), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.wifi_analysis_layout) {
			StatAgent.logEvent(context, "Stat_3_7_3_tools_page_wifi_analyse");
			Intent wifiScanIntent = new Intent(context, WifiAnalyzeActivity.class);
			wifiScanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(wifiScanIntent);
			getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
		}
	}

	public void bindTouchFeedback(RelativeLayout layout) {
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first child works as the pressed overlay. Returning false leaves the event
				// unconsumed, so the click listener still fires.
				View touchLayer = layout.getChildAt(0);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchLayer.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						touchLayer.setVisibility(View.INVISIBLE);
						break;
				}
				return false;
			}
		});
	}

	@Override
	public void boostComplete(final String memoryAfterBooster, final int killedCount, final String releasedMem) {
		// Clearing the flag lets the next tap boost again once the 60-second cooldown has passed.
		boosting = false;

		loadingView.finishLoading();
		// The toast waits until the dialog closes, whether the finish view dismisses it or the
		// user cancels it after 4 seconds.
		if (dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Toast.makeText(context, String.format(context.getResources().getString(R.string.text_label_clearservice), killedCount, releasedMem), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
