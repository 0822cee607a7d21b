/*
 * Shows the startup screen and fetches remote configuration while it is up. onCreate sets the
 * layout, chooses the background from the network state, runs the one-shot SplashLoadTask and logs
 * a screen view. Each onResume asks the analytics agent to update its online config. It then
 * starts one background task on TaskExecutor for each of five config values that is non-empty, and
 * sets the app's switch from the channel config. onStart puts in the crash reporter and logs a
 * launch event.
 */
package com.bravidor.speedtest.gui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.analytics.ExceptionReporter;
import com.bravidor.speedtest.R;
import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtest.gui.activity.App.TrackerName;
import com.bravidor.wifianalysis.BannerInfoTask;
import com.bravidor.wifianalysis.PartnerInfoTask;
import com.bravidor.wifianalysis.RecommendAppTask;
import com.bravidor.wifianalysis.RecommendStateStore;
import com.bravidor.wifianalysis.RouterBrandsTask;
import com.bravidor.wifianalysis.Top10InfoTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the app startup screen
 *
 */
public class SplashActivity extends BaseActivity {
	
	public final static String action = "Launch";
	public final static String category = "SplashActivity";

    public static final String screenName = "SplashActivity";
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	private static final int OFFLINE = 2;
	private static final int SHOW_TIME_MIN = 800;
	/**
	 * An AsyncTask can run only once, so each activity instance gets its own, which onCreate
	 * starts.
	 */
	AsyncTask startupTask = new SplashLoadTask(this);
	
	
	private void initView(){

		 int state = ServiceLocator.getInstance().getNetworkState();
		
		// Network states 0 and 1 get the plain splash image, and every other state gets the Wi-Fi
		// one.
		if(state==0||state==1){
			((ImageView)findViewById(R.id.splash_background)).setImageResource(R.drawable.splash);
		}else{
			((ImageView)findViewById(R.id.splash_background)).setImageResource(R.drawable.splash_wifi);
		}
	}
	
	/**
	 * The "app_switch" config is a JSON object keyed by channel name. For example, with channel
	 * "ch" and config {"ch":true}, setSwitch(true) is called. A missing key or bad JSON throws
	 * JSONException, which is ignored and leaves the switch as it was. Nothing happens when there
	 * is no channel metadata.
	 */
	private void setAppSwitch() {
        String appSwitchStr = com.umeng.analytics.MobclickAgent.getConfigParams(context, "app_switch");
        String channelStr = RecommendStateStore.getMetaData(context, "UMENG_CHANNEL");
        try {
            Log.i(category, "channel="+(channelStr==null?"":channelStr)+",appSwitchStr="+appSwitchStr);
            if(!TextUtils.isEmpty(channelStr)) {
                if(!TextUtils.isEmpty(appSwitchStr)) {
                    JSONObject jsonObject = new JSONObject(appSwitchStr);
                    boolean appSwitch = jsonObject.getBoolean(channelStr);
                    App.getInstance().setSwitch(appSwitch);
                }
                // For this one channel, an empty config switches the app off, even though other
                // channels keep their current setting.
                if(channelStr.equals("xiaomi") && TextUtils.isEmpty(appSwitchStr)){
                	App.getInstance().setSwitch(false);
                }
            }
        } catch (JSONException e) {}

    }

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		              /// 设置布局
		setContentView(R.layout.splash_layout);
		                /// 初始化页面
		initView();
        /// 执行异步加载
		startupTask.execute(new Void[0]);
		App.setAppViewGaEvent(getApplicationContext(), TrackerName.APP_TRACKER, this.screenName);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Asks for a fresh online config before the values are read. Each value below is handed to
		// its own task only when it is non-empty.
		com.umeng.analytics.MobclickAgent.updateOnlineConfig(context);
		String routerInfo = com.umeng.analytics.MobclickAgent.getConfigParams(context, "RouterBrandsInfo");
		if(!TextUtils.isEmpty(routerInfo)){
			TaskExecutor.getInstance().execute(new RouterBrandsTask(context, routerInfo));
		}
		String partnerInfo = com.umeng.analytics.MobclickAgent.getConfigParams(context, "PartnerInfo");
		if(!TextUtils.isEmpty(partnerInfo)){
			TaskExecutor.getInstance().execute(new PartnerInfoTask(context, partnerInfo));
		}
		String top10Str= com.umeng.analytics.MobclickAgent.getConfigParams(context, "top10_info");
		if(!TextUtils.isEmpty(top10Str)){
			TaskExecutor.getInstance().execute(new Top10InfoTask(context, top10Str));
		}
		String baiduApi = com.umeng.analytics.MobclickAgent.getConfigParams(context, "Stat_2_7_0_recommen_app_new");
		if(!TextUtils.isEmpty(baiduApi)){
			TaskExecutor.getInstance().execute(new RecommendAppTask(context, baiduApi));
		}
		String bannerString = com.umeng.analytics.MobclickAgent.getConfigParams(context, "Stat_result_bannerinfo");
		if(!TextUtils.isEmpty(bannerString)){
			TaskExecutor.getInstance().execute(new BannerInfoTask(context, bannerString));
		}
		setAppSwitch();
	}

	@Override
    protected void onStart() {
		super.onStart();
		// Wraps the current default handler, so uncaught exceptions are reported and then passed
		// on. It is installed only once, so later starts leave the current handler in place.
		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (!(currentHandler instanceof ExceptionReporter)) {
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(((App)getApplicationContext()).getTracker(TrackerName.APP_TRACKER), currentHandler, getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
		// Logged on every onStart, not only when the handler is put in.
		App.setGaEvent(context, TrackerName.APP_TRACKER, screenName, "Stat_2_8_0_\u7a0b\u5e8f_\u542f\u52a8", null);
    }
}
