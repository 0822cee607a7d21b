/*
 * Shows the outcome of one speed test, taken from the Record passed under the "record" extra.
 * onCreate reads the China-user flag first; when that flag is false it builds the Plus client that
 * onStart connects and onStop disconnects. It also fills in the speed, band and level views and
 * starts a background rank load. onResume reloads the banner and the recommendation list from
 * per-country JSON and picks the China or +1 share controls. Sharing either goes through a login
 * to ShareResultActivity or sends plain text. That text reuses the percentage that refreshBroke
 * wrote into a view.
 */
package com.bravidor.speedtest.gui.activity;

import com.bravidor.speedtest.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtestmaster.core.CommonPreferenceDao;
import com.bravidor.speedtest.core.LocationTracker;
import com.bravidor.speedtest.gui.activity.share.ShareComponent;
import com.bravidor.speedtest.gui.activity.share.ShareManager;
import com.bravidor.speedtest.gui.view.MyListView;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.util.ConverterProvider;
import com.bravidor.util.RecordFormatter;
import com.bravidor.wifianalysis.RecommendApp;
import com.bravidor.wifianalysis.RecommendAppEntry;
import com.bravidor.wifianalysis.RecommendEntry;
import com.bravidor.wifianalysis.RecommendStateStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSpeedResultActivity extends BaseActivity {

	private static final String URL = "https://play.google.com/store/apps/details?id=com.bravidor.speedtestmaster";
	
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	private RecordFormatter formatter;

	NetworkOperate mNetworkOperate;

	private TextView mUploadTextView;
	private TextView mDownloadTextView;
	private TextView mCurBandTextView;
	private PlusOneButton shareGoogle;
	private TextView shareTextView;
	private ImageView mArrowCircleImage;
	private ImageView mLevelImage;
	private ImageView testResultIcon;
	private MyListView recommListView;
	private LinearLayout recommLinearLayout;
	

	Record mRecord;

	CommonPreferenceDao mCommonPreferenceDao;

	/**
	 * Indexed by level - 1, so getSpeedLevel must return 1..6 for these six drawables.
	 */
	private final int[] levelsImageRes = {R.drawable.result_level_1, R.drawable.result_level_2, R.drawable.result_level_3,
			R.drawable.result_level_4, R.drawable.result_level_5, R.drawable.result_level_6};

	/**
	 * Starts as true and is replaced in onCreate before onStart or onResume run. Every use of
	 * mPlusClient is guarded by !isCn, so the client is only touched when it was built.
	 */
	private boolean isCn = true;
	public static final String screenPath = "TestSpeedResultActivity";
	private JSONObject recommJson;
	/**
	 * Submitted once to LocationTracker in onCreate.
	 */
	private Runnable loadRankRunnable = new LoadRankRunnable(this);
	private com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks(this);
	private com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new ConnectionFailedListener(this);
	/**
	 * Rebuilt on every addData call and handed to a new RecommendAdapter.
	 */
	private List results;
	/**
	 * onActivityResult reconnects the Plus client when this request code comes back with
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	com.google.android.gms.plus.PlusClient mPlusClient;


	/**
	 * Builds the recommendation list in four steps: icon URLs from the online parameter or the App
	 * default, recommendation JSON from App or a bundled asset, one section per country, then the
	 * rows for the order RecommendStateStore picks. If parsing fails before results is reassigned,
	 * the adapter gets the list from an earlier call, or null on the first call.
	 */
	private void addData() {
		// ----open icon
		com.umeng.analytics.MobclickAgent.updateOnlineConfig(context);
		// An empty or missing value falls back to App.getDefaultIconJson below.
		String strIcon = com.umeng.analytics.MobclickAgent.getConfigParams(context,
				"Stat_testresult_speedicon");
		JSONObject iconjson;
		// ----open app info

		recommJson = ((App) context.getApplicationContext()).getRecommAppInfo(context);
		
	   // default
	   if(recommJson==null){
		   // Used only when App has no recommendation JSON; if this also yields null, the list
		   // adapter is left unchanged.
		   recommJson = ((App) context.getApplicationContext()).getDefaultRecommenAppInfo(context, "TestResult_AppInfo_new.json");
	   }
		
		if(recommJson!=null) {
			
			try {

				//parser icon
				if (TextUtils.isEmpty(strIcon)) {
					iconjson = App.getDefaultIconJson();
				} else {
					iconjson = new JSONObject(strIcon);
				}

				JSONObject selRecomm;
				String countryCode = RecommendStateStore.getCountryCode(context);
				// Picks the section: "cn" gives CN for China users and US otherwise. Other codes
				// are upper-cased, so "de" reads DE, or DEFAULT when that key is absent or JSON
				// null. No code at all also gives DEFAULT. A missing section key throws
				// JSONException, and no rows are added.
				if (!TextUtils.isEmpty(countryCode)) {
					if (countryCode.equalsIgnoreCase("cn")) {
						if (RecommendStateStore.isChinaUser(context)) {
							selRecomm = recommJson.getJSONObject("CN");
						} else {
							selRecomm = recommJson.getJSONObject("US");
						}
					} else {
						if (recommJson.isNull(countryCode
								.toUpperCase(Locale.US))) {
							selRecomm = recommJson.getJSONObject("DEFAULT");
						} else {
							selRecomm = recommJson.getJSONObject(countryCode
									.toUpperCase(Locale.US));
						}
					}
				} else {
					selRecomm = recommJson.getJSONObject("DEFAULT");
				}
				

				results = new ArrayList<>();
				// Orders 0 to 4 map to game, video, shop, browser and slow. Any other value leaves
				// results empty, so an empty list is shown.
				int order = RecommendStateStore.getRecommendOrder(context, mRecord);
				if (order == 0) {
					orderGame(results, selRecomm, iconjson);
				} else if (order == 1) {
					orderVideo(results, selRecomm, iconjson);
				} else if (order == 2) {
					orderShop(results, selRecomm, iconjson);
				} else if ( order == 3) {
					orderBrow(results, selRecomm, iconjson);
				} else if ( order == 4) {
					orderSlow(results, selRecomm, iconjson);
				}
			} catch (JSONException e) {
			}
			RecommendAdapter adapter = new RecommendAdapter(this, results);
			recommListView.setAdapter(adapter);
		}
	}
	
	/**
	 * Adds video, shopping and browser as smooth and game as not smooth, then at most one video
	 * app. The "video" array is fetched before any row is added, so a missing key adds nothing at
	 * all.
	 */
	private void orderVideo(List results, JSONObject selRecomm, JSONObject iconjson) {
		
		try {
			
		JSONArray videos = selRecomm.getJSONArray("video");
		
		RecommendEntry recommendEntry = new RecommendEntry(iconjson.getString("videoicon"),
				getString(R.string.result_category_video), getString(R.string.result_category_smooth));
		results.add(recommendEntry);
		
		 recommendEntry = new RecommendEntry(iconjson.getString("shopicon"),
				getString(R.string.result_category_shopping), getString(R.string.result_category_smooth));
		results.add(recommendEntry);

		 recommendEntry = new RecommendEntry(iconjson.getString("browsericon"),
				getString(R.string.result_category_browser), getString(R.string.result_category_smooth));
		results.add(recommendEntry);

		 recommendEntry = new RecommendEntry(iconjson.getString("gameicon"),
				getString(R.string.result_category_game), getString(R.string.result_category_not_smooth));
		results.add(recommendEntry);
		
		if(videos!=null&&videos.length()>0) {			
			// take the first app that is not installed yet, else the last one
			for(int i=0;i<videos.length();i++) {
				// A missing field in an app object throws here; the category rows already added
				// stay in the list, but no app is added.
				JSONObject video = videos.getJSONObject(i);
				RecommendApp app = new RecommendApp();
				app.name = video.getString("name");
				app.packageName = video.getString("packagename");
				app.downloadUrl = video.getString("download");
				app.iconUrl = video.getString("iconurl");
				app.brief = video.getString("brief");
				
				// With three apps where the first two are installed, i=0 and i=1 continue, and i=2
				// is added even if installed because it is the last.
				if(RecommendStateStore.isAppInstalled(context, app.packageName)) {
					if(i<videos.length()-1) {
						continue;
					}
				}
				RecommendAppEntry appEntry = new RecommendAppEntry(app);
				results.add(appEntry);
				
				// uamneg statistics
				com.umeng.analytics.MobclickAgent.onEvent(context, "Stat_2_7_1_result_app_show", app.packageName);

				// ga
				App.setGaEvent(context, App.TrackerName.APP_TRACKER, screenPath, "Stat_2_8_0_测试结果页_App_展示",
						app.packageName);

				// Stops after the first app added, so each category contributes at most one app
				// row.
				break;
			
			}

		}
	
		} catch (JSONException e){           
			
			e.printStackTrace();       
			
		}
	}
	
	/**
	 * Adds shopping and browser as smooth, and game and video as not smooth, then at most one
	 * shopping app chosen the same way as in orderVideo.
	 */
	private void orderShop(List results, JSONObject selRecomm, JSONObject iconjson) {
		try {
			
			JSONArray shoppings = selRecomm.getJSONArray("shopping");


			
			RecommendEntry recommendEntry = new RecommendEntry(iconjson.getString("shopicon"),
					getString(R.string.result_category_shopping), getString(R.string.result_category_smooth));
			results.add(recommendEntry);
			
			 recommendEntry = new RecommendEntry(iconjson.getString("browsericon"),
					getString(R.string.result_category_browser), getString(R.string.result_category_smooth));
			results.add(recommendEntry);

			 recommendEntry = new RecommendEntry(iconjson.getString("gameicon"),
					getString(R.string.result_category_game), getString(R.string.result_category_not_smooth));
			results.add(recommendEntry);

			 recommendEntry = new RecommendEntry(iconjson.getString("videoicon"),
					getString(R.string.result_category_video), getString(R.string.result_category_not_smooth));
			results.add(recommendEntry);
			
			if(shoppings!=null&&shoppings.length()>0) {			
				// take the first app that is not installed yet, else the last one
				for(int i=0;i<shoppings.length();i++) {
					JSONObject shopping = shoppings.getJSONObject(i);
					RecommendApp app = new RecommendApp();
					app.name = shopping.getString("name");
					app.packageName = shopping.getString("packagename");
					app.downloadUrl = shopping.getString("download");
					app.iconUrl = shopping.getString("iconurl");
					app.brief = shopping.getString("brief");
					
					if(RecommendStateStore.isAppInstalled(context, app.packageName)) {
						if(i<shoppings.length()-1) {
							continue;
						}
					}
					
					RecommendAppEntry appEntry = new RecommendAppEntry(app);
					results.add(appEntry);
					
					// uamneg statistics
					com.umeng.analytics.MobclickAgent.onEvent(context, "Stat_2_7_1_result_app_show", app.packageName);

					// ga
					App.setGaEvent(context, App.TrackerName.APP_TRACKER, screenPath, "Stat_2_8_0_测试结果页_App_展示",
							app.packageName);

					break;
				
				}

			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Marks all four categories not smooth and adds no app, so selRecomm is not read. The rows are
	 * added only after all four are built, so a missing icon key adds none, and the error is
	 * swallowed.
	 */
	private void orderSlow(List results, JSONObject selRecomm, JSONObject iconjson) {
		
		try {
			
			RecommendEntry gameEntry = new RecommendEntry(iconjson.getString("gameicon"),
				getString(R.string.result_category_game), getString(R.string.result_category_not_smooth));
			
			RecommendEntry videoEntry = new RecommendEntry(iconjson.getString("videoicon"),
				getString(R.string.result_category_video), getString(R.string.result_category_not_smooth));

			RecommendEntry shoppingEntry = new RecommendEntry(iconjson.getString("shopicon"),
				getString(R.string.result_category_shopping), getString(R.string.result_category_not_smooth));

			RecommendEntry browserEntry = new RecommendEntry(iconjson.getString("browsericon"),
				getString(R.string.result_category_browser), getString(R.string.result_category_not_smooth));

			results.add(gameEntry);
			results.add(videoEntry);
			results.add(shoppingEntry);
			results.add(browserEntry);
			
		} catch (Exception e){
			
		}
	}

	/**
	 * Adds browser as smooth and the other three as not smooth, then at most one browser app.
	 */
	private void orderBrow(List results, JSONObject selRecomm, JSONObject iconjson) {
		try {
			
			JSONArray browsers = selRecomm.getJSONArray("browser");
			
			RecommendEntry recommendEntry = new RecommendEntry(iconjson.getString("browsericon"),
					getString(R.string.result_category_browser), getString(R.string.result_category_smooth));
			results.add(recommendEntry);
			
			 recommendEntry = new RecommendEntry(iconjson.getString("gameicon"),
					getString(R.string.result_category_game), getString(R.string.result_category_not_smooth));
			results.add(recommendEntry);

			 recommendEntry = new RecommendEntry(iconjson.getString("videoicon"),
					getString(R.string.result_category_video), getString(R.string.result_category_not_smooth));
			results.add(recommendEntry);

			 recommendEntry = new RecommendEntry(iconjson.getString("shopicon"),
					getString(R.string.result_category_shopping), getString(R.string.result_category_not_smooth));
			results.add(recommendEntry);
			
			if(browsers!=null&&browsers.length()>0) {			
				// take the first app that is not installed yet, else the last one
				for(int i=0;i<browsers.length();i++) {
					JSONObject browser = browsers.getJSONObject(i);
					RecommendApp app = new RecommendApp();
					app.name = browser.getString("name");
					app.packageName = browser.getString("packagename");
					app.downloadUrl = browser.getString("download");
					app.iconUrl = browser.getString("iconurl");
					app.brief = browser.getString("brief");
					
					if(RecommendStateStore.isAppInstalled(context, app.packageName)) {
						if(i<browsers.length()-1) {
							continue;
						}
					}
					
					RecommendAppEntry appEntry = new RecommendAppEntry(app);
					results.add(appEntry);

					// umeng statistics
					com.umeng.analytics.MobclickAgent.onEvent(context, "Stat_2_7_1_result_app_show", app.packageName);

					// ga
					App.setGaEvent(context, App.TrackerName.APP_TRACKER, screenPath, "Stat_2_8_0_测试结果页_App_展示",
							app.packageName);

					break;
				
				}

			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Adds all four categories as smooth, then one game app and one video app. Both arrays are
	 * fetched before any row is added, so if either key is missing, nothing is added.
	 */
	private void orderGame(List results, JSONObject selRecomm, JSONObject iconjson) {
		
	try {
			
		JSONArray games = selRecomm.getJSONArray("game");
		JSONArray videos = selRecomm.getJSONArray("video");
		
		RecommendEntry recommendEntry = new RecommendEntry(iconjson.getString("gameicon"),
				getString(R.string.result_category_game), getString(R.string.result_category_smooth));
		results.add(recommendEntry);
		
		 recommendEntry = new RecommendEntry(iconjson.getString("videoicon"),
				getString(R.string.result_category_video), getString(R.string.result_category_smooth));
		results.add(recommendEntry);

		 recommendEntry = new RecommendEntry(iconjson.getString("shopicon"),
				getString(R.string.result_category_shopping), getString(R.string.result_category_smooth));
		results.add(recommendEntry);

		 recommendEntry = new RecommendEntry(iconjson.getString("browsericon"),
				getString(R.string.result_category_browser), getString(R.string.result_category_smooth));
		results.add(recommendEntry);
		
		if(games!=null&&games.length()>0) {			
			// take the first app that is not installed yet, else the last one
			for(int i=0;i<games.length();i++) {
				JSONObject game = games.getJSONObject(i);
				RecommendApp app = new RecommendApp();
				// Only game apps get a category label; the video app below leaves it unset.
				app.category = getString(R.string.result_app_category_game);
				app.name = game.getString("name");
				app.packageName = game.getString("packagename");
				app.downloadUrl = game.getString("download");
				app.iconUrl = game.getString("iconurl");
				app.brief = game.getString("brief");
				
				if(RecommendStateStore.isAppInstalled(context, app.packageName)) {
					if(i<games.length()-1) {
						continue;
					}
				}
				RecommendAppEntry appEntry = new RecommendAppEntry(app);
				results.add(appEntry);

				// uamneg statistics
				com.umeng.analytics.MobclickAgent.onEvent(context, "Stat_2_7_1_result_app_show", app.packageName);

				// ga
				App.setGaEvent(context, App.TrackerName.APP_TRACKER, screenPath, "Stat_2_8_0_测试结果页_App_展示",
						app.packageName);
				
				break;
			}
		}
		
		
		// This runs independently of the game loop, but an exception in that loop skips it.
		if(videos!=null&&videos.length()>0) {
			for(int i=0;i<videos.length();i++) {
				JSONObject video = videos.getJSONObject(i);
				RecommendApp app = new RecommendApp();
				app.name = video.getString("name");
				app.packageName = video.getString("packagename");
				app.downloadUrl = video.getString("download");
				app.iconUrl = video.getString("iconurl");
				app.brief = video.getString("brief");
				
				if(RecommendStateStore.isAppInstalled(context, app.packageName)) {
					if(i<videos.length()-1) {
					continue;
					}
				}
				
				RecommendAppEntry appEntry = new RecommendAppEntry(app);
				results.add(appEntry);
				// uamneg statistics
				com.umeng.analytics.MobclickAgent.onEvent(context, "Stat_2_7_1_result_app_show", app.packageName);

				// ga
				App.setGaEvent(context, App.TrackerName.APP_TRACKER, screenPath, "Stat_2_8_0_测试结果页_App_展示",
						app.packageName);
				
				break;
			}
			
		}
	
		} catch (JSONException e){           
			
			e.printStackTrace();       
			
}

		
	}

	/**
	 * Writes the ratio as a whole percentage, e.g. 512 beaten of 1024 tests give 0.5, shown as
	 * "50%". shareCN later reads this text back.
	 */
	final void refreshBroke(int broke, int total) {

		// Float division, then %.0f rounds; for example, 1 of 3 gives 33.33 and then "33".
		float ratio = (float) broke / total;
		String percent = String.format(Locale.US, "%.0f", ratio * 100.0F);

		((TextView) findViewById(R.id.result_upload_ratio)).setText(percent + "%");
	}

	/**
	 * Shows a progress message. When already logged in, it opens the share screen at once and
	 * dismisses the message; otherwise handling passes to LoginCallback.
	 */
	final void rank() {
		com.umeng.analytics.MobclickAgent.onEvent(context, "120_clickAwardsButton");
		showProgressMessage(R.string.result_loading);
		ShareComponent comp = ServiceLocator.getShareManager().getShareComponent(helper);
		if (!comp.isLoggedIn()) {
			comp.login(this, new LoginCallback(this));
		} else {
			pushShareView();
			dismissProgress();
		}
	}

	final void pushShareView() {
		Intent intent = new Intent(TestSpeedResultActivity.this, ShareResultActivity.class);
		// Forwards the same Record under the same key it arrived with.
		intent.putExtra("record", mRecord);
		startActivity(intent);
	}

	/**
	 * Sends a plain-text share with the formatted download speed, the beaten percentage and a
	 * download URL from the online config. The URL key depends on the build channel.
	 */
	final void shareCN() {
		com.umeng.analytics.MobclickAgent.onEvent(context, "Stat_2_7_1_result_share_onclick_new", "cn_share_click");
		App.setGaEvent(context, App.TrackerName.APP_TRACKER, screenPath, "Stat_2_8_0_分享_点击", "cn_share_click");

		String speedtestDownloadUrl;
		// the Google Play channel shares a different download url
		String channel = RecommendStateStore.getMetaData(context, "UMENG_CHANNEL");
		if (!TextUtils.isEmpty(channel) && channel.equalsIgnoreCase("googleplay")) {
			speedtestDownloadUrl = com.umeng.analytics.MobclickAgent.getConfigParams(context, "Stat_2.7.1_download_playgoogle");
		} else {
			speedtestDownloadUrl = com.umeng.analytics.MobclickAgent.getConfigParams(context, "speedtest_downurl");
		}

		String downloadSpeed = formatter.formatSpeed(mRecord.getDownloadSpeed().intValue());
		// Reads back the text refreshBroke wrote; before that runs, this is whatever the layout
		// set.
		String beatenPercent = ((TextView) findViewById(R.id.result_upload_ratio)).getText().toString();
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The arguments must match the placeholders of result_share_text in order: speed, percent,
		// URL. The same text is logged again below.
		shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.result_share_text), downloadSpeed,
				beatenPercent, speedtestDownloadUrl));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "网速测试");
		shareIntent.putExtra(Intent.EXTRA_TITLE, "SPEEDTESTMASTER");
		startActivity(shareIntent);
		// ga_social:
		App.setSocialGaEvent(context, App.TrackerName.APP_TRACKER, "System", "share",
				String.format(getString(R.string.result_share_text), downloadSpeed, beatenPercent, speedtestDownloadUrl));
	}

	Handler rankHandler = new UpdateHandler(this);

	/**
	 * Only records the click; the +1 button set up in onResume does the actual sharing.
	 */
	final void shareGOOGLE() {
		com.umeng.analytics.MobclickAgent.onEvent(context, "Stat_2_7_1_result_share_onclick_new", "share_google_click");
		App.setGaEvent(context, App.TrackerName.APP_TRACKER, screenPath, "Stat_2_8_0_分享_点击", "share_google_click");
	}

	/**
	 * Chooses a banner section by country, as addData does. It differs in using the cached isCn
	 * and in falling back to US, not DEFAULT. With no country code, the views are untouched, and
	 * any exception leaves them as the layout set them.
	 */
	private void showBanner() {
			try {
				String countryCode = RecommendStateStore.getCountryCode(context);
				if (!TextUtils.isEmpty(countryCode)) {
					JSONObject bannerInfo = ((App) getApplicationContext()).getStatSpeedResultBannerInfo(context);
					JSONObject selRecomm;
					if (countryCode.equalsIgnoreCase("cn")) {
						if (isCn) {
							selRecomm = bannerInfo.getJSONObject("CN");
						} else {
							selRecomm = bannerInfo.getJSONObject("US");
						}
					} else {
						if (bannerInfo.isNull(countryCode.toUpperCase(Locale.US))) {
							selRecomm = bannerInfo.getJSONObject("US");
						} else {
							selRecomm = bannerInfo.getJSONObject(countryCode.toUpperCase(Locale.US));
						}
					}

					if (selRecomm == null) {
						findViewById(R.id.result_banner_default).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.result_banner_default).setVisibility(View.GONE);
						findViewById(R.id.result_banner_layout).setVisibility(View.VISIBLE);

						((TextView) findViewById(R.id.result_banner_title)).setText(selRecomm
								.getString("titledescripte"));
						((TextView) findViewById(R.id.result_banner_name)).setText(selRecomm.getString("name"));
						((TextView) findViewById(R.id.result_banner_brief)).setText(selRecomm.getString("brif"));
						TextView downloadView = findViewById(R.id.result_banner_download);
						// The web URL is stored as the view's tag; the same onclick listener is
						// also set on the awards button and the share text in initView.
						downloadView.setTag(selRecomm.getString("weburl"));
						downloadView.setOnClickListener(onclick);
						ImageLoader.getInstance().displayImage(selRecomm.getString("iconurl"), (ImageView) findViewById(R.id.result_banner_icon));
					}
				}
			} catch (Exception e) {
			}


	}
	
	/**
	 * Opens the URL with ACTION_VIEW; if no app handles it, or parsing fails, startActivity throws
	 * and a toast is shown.
	 */
	final void down(String url) {
		try {
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(downloadIntent);
			

		} catch (Exception e) {
			Toast.makeText(context, getString(R.string.result_no_browser), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rotates the arrow by 45 degrees per level around its centre over one second, so level 3 ends
	 * at 135 degrees. fillAfter keeps the arrow at that final angle.
	 */
	private void startAnimation(int level) {
		Animation rotateAnim;
		rotateAnim = new RotateAnimation(0, 45 * level, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setDuration(1000);
		mArrowCircleImage.startAnimation(rotateAnim);
		rotateAnim.setFillAfter(true);
		mArrowCircleImage.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Forwards the result to the share client only when the manager, its component and the
		// client all exist. The client is cast by share type, so it must match the type that
		// getShareType reports.
		if (ServiceLocator.getShareManager() != null) {
			if (!(ServiceLocator.getShareManager().getShareComponent(helper) == null)) {
				if (!(ServiceLocator.getShareManager().getShareComponent(helper).getClient() == null)) {
					// share type 1 is QQ (Tencent), otherwise Facebook
					if (ServiceLocator.getShareManager().getShareType() == ShareManager.TYPE_TENCENT) {
						com.tencent.tauth.Tencent tencent = (com.tencent.tauth.Tencent) ServiceLocator.getShareManager().getShareComponent(helper).getClient();
						tencent.onActivityResult(requestCode, resultCode, data);
					} else {
						com.facebook.Session facebook = (com.facebook.Session) ServiceLocator.getShareManager().getShareComponent(helper).getClient();
						facebook.onActivityResult(this, requestCode, resultCode, data);
					}
				}
			}
		}
		// The Plus reconnect runs whether or not a share client exists.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
			if (!isCn) {
				mPlusClient.connect();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// isCn must be set before the Plus client is built, and initView must run after
		// setContentView so findViewById finds the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_speed_result_layout);
		isCn = RecommendStateStore.isChinaUser(context);
		if (!isCn) {

			mPlusClient = new com.google.android.gms.plus.PlusClient.Builder(this, connectionCallbacks,
					connectionFailedListener).clearScopes().build();
			
		}
		initView();
		// The starting intent must carry the Record under "record"; without extras, or without
		// that key, the lines that use mRecord below fail.
		mRecord = getIntent().getExtras().getParcelable("record");
		mNetworkOperate = new NetworkOperate(context);
		mCommonPreferenceDao = new CommonPreferenceDao(context);
		// The caller receives RESULT_OK when this screen finishes.
		setResult(RESULT_OK);
		LocationTracker.getInstance().execute(loadRankRunnable);
		formatter = ServiceLocator.getUnitManager().getFormatter();

		mUploadTextView.setText(formatter.formatSpeed(mRecord.getUploadSpeed().intValue()));
		mDownloadTextView.setText(formatter.formatSpeed(mRecord.getDownloadSpeed().intValue()));

		String band = ConverterProvider.getInstance().getConverter(ConverterProvider.CONVERTER_BAND).convert(mRecord.getDownloadSpeed().intValue());
		mCurBandTextView.setText(band);

		// The level both picks the badge and sets the arrow's rotation.
		int level = formatter.getSpeedLevel(mRecord.getDownloadSpeed().intValue());
		mLevelImage.setImageResource(levelsImageRes[level - 1]);
		startAnimation(level);

		// ga
		App.setAppViewGaEvent(context, App.TrackerName.APP_TRACKER, screenPath);
	}

	/**
	 * As a field initializer, this is set before onCreate calls initView, so the listeners
	 * attached there are not null.
	 */
	private View.OnClickListener onclick = new ResultClickListener(this);

	@Override
	protected void onResume() {
		// Banner and recommendations are rebuilt on every resume. The recommendation section is
		// only hidden when the switch is off; addData still runs.
		super.onResume();

		showBanner();
		
		addData();
		
		if (isCn) {
			shareTextView.setVisibility(View.VISIBLE);
			shareGoogle.setVisibility(View.GONE);
			((TextView) findViewById(R.id.result_share_title)).setText(R.string.result_share_title);
		} else {
			shareTextView.setVisibility(View.GONE);
			shareGoogle.setVisibility(View.VISIBLE);
			shareGoogle.setEnabled(false);
			shareGoogle.initialize(URL, PLUS_ONE_REQUEST_CODE);
			shareGoogle.setContentDescription("Speedtest Master");
			((TextView) findViewById(R.id.result_share_title)).setText(R.string.result_share_title);
			
		}

		if(!App.getInstance().getSwitch()) {
			recommLinearLayout.setVisibility(View.GONE);
		} else {
			recommLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		mUploadTextView = findViewById(R.id.result_upload_speed);
		mDownloadTextView = findViewById(R.id.result_download_speed);
		mCurBandTextView = findViewById(R.id.result_band);
		shareGoogle = findViewById(R.id.result_plus_one);
		shareTextView = findViewById(R.id.result_share);
		mArrowCircleImage = findViewById(R.id.result_arrow_circle);
		mLevelImage = findViewById(R.id.result_level_image);
		testResultIcon = findViewById(R.id.result_icon);
		recommListView = findViewById(R.id.result_recommend_list);
		recommLinearLayout = findViewById(R.id.result_recommend_layout);
		findViewById(R.id.result_awards).setOnClickListener(onclick);
		shareTextView.setOnClickListener(onclick);
	}

	@Override
	protected void onStart() {
		// Paired with the disconnect in onStop, so the Plus client is connected only while the
		// screen is visible.
		super.onStart();
		if (!isCn) {
			mPlusClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isCn) {
			mPlusClient.disconnect();
		}
	}

}
