/*
 * Shows one saved speed test record in detail. It displays download and upload speed, latency,
 * ISP, network type and test time, all tinted by a speed level. It also rates four kinds of use
 * and fills up to two partner app panels from a region-keyed JSON config. onCreate reads the
 * Record from the intent, then calls updateSuggestAppData, initView and updateSpeedType in that
 * order. updateSpeedType ends by calling setUpSuggestApp, which reads the suggestAppInfo field
 * that updateSuggestAppData set. Taps on the speed point image and on both partner buttons come
 * back through onClick, and each button carries its PartnerInfo as its view tag.
 */
package com.bravidor.speedtestmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.BandwidthFragment;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.DownloadIconAsyncTask;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.setting.language.LanguageStateFactory;
import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatter;
import com.bravidor.speedtestmaster.utils.FormatterFactory;
import com.bravidor.util.RecordFormatter;
import com.umeng.analytics.MobclickAgent;
import com.bravidor.speedtestmaster.wifianalysis.PartnerInfo;
import com.bravidor.speedtestmaster.wifianalysis.WifiAnalyzConst;
import com.tendcloud.tenddata.TCAgent;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	
	/**
	 * The record on display, read from the "record" parcelable extra in onCreate before any view
	 * setup uses it.
	 */
	Record record;
	/**
	 * This record's region section of the recommendation JSON. It stays null when no config is
	 * found or the region lookup throws, and setUpSuggestApp then leaves both partner panels
	 * untouched.
	 */
	JSONObject suggestAppInfo;
	Context context;
	 /**
	  * Built in initView from the unit currently saved in settings, so values follow the user's
	  * chosen speed unit.
	  */
	 RecordFormatter speedFormatter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.history_detail));
		setContentView(R.layout.activity_history_detail);
		// Starting this activity needs an extras bundle holding a Record under the key "record".
		record = this.getIntent().getExtras().getParcelable("record");
		// Must run before updateSpeedType, because that method ends in setUpSuggestApp, which
		// reads the suggestAppInfo set here.
		updateSuggestAppData();
		initView();
		updateSpeedType();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents get a resume here and a matching pause in onPause, so screen time
		// is measured per visit.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true so the home case reports the event as consumed; other items defer to
		// the superclass result.
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Uses the same exit transition as onBackPressed, so the up arrow and the back key
			// look alike.
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}

	private void initView() {
		
		TextView downloadTv = findViewById(R.id.speed);
		TextView uploadTv = findViewById(R.id.right_speed);
		TextView pingTv = findViewById(R.id.ping);
		TextView ispTv = findViewById(R.id.isp);
		TextView downloadTotalSizeTv = findViewById(R.id.download_total_size);
	
		
		// init different units
		speedFormatter = new RecordFormatter(new SettingContext(context).getUnitState().getSpeedFormatter());
		
		// The level comes from the download speed alone. Through getColorLevel it picks one color
		// for all five text views below.
		int speedLevel = speedFormatter.getSpeedLevel(record.getDownloadSpeed().intValue());
		downloadTv.setText(speedFormatter.formatSpeed(record.getDownloadSpeed().intValue()));
		uploadTv.setText(speedFormatter.formatSpeed(record.getUploadSpeed().intValue()));
		pingTv.setText(record.getLatency() + "ms");
		ispTv.setText(record.getIsp());
		// Formats the download speed with a fixed formatter type from FormatterFactory, not with
		// the unit-setting formatter used just above.
		downloadTotalSizeTv.setText(FormatterFactory.getInstance().createFormatterByType(3).formatSpeed(record.getDownloadSpeed().intValue()));
	
		int textColor = getColorLevel(speedLevel);
		downloadTv.setTextColor(textColor);
		uploadTv.setTextColor(textColor);
		pingTv.setTextColor(textColor);
		ispTv.setTextColor(textColor);
		downloadTotalSizeTv.setTextColor(textColor);
		
		ImageView pointImage = findViewById(R.id.start_point_xxxhdpi);
		pointImage.setOnClickListener(this);
		
		TextView netTypeView = findViewById(R.id.isp2);
		netTypeView.setText(record.getNetTypeName());	
		// Only NET_MOBILE gets the mobile icon; every other network type shows the wifi icon.
		if (record.getNetType() == Constant.NET_MOBILE) {
			Drawable mobileIcon = getResources().getDrawable(R.mipmap.his_mobile);
			// setCompoundDrawables draws each drawable at its own bounds, so the bounds must be
			// set to the intrinsic minimum size first or the icon has no size.
			mobileIcon.setBounds(0, 0, mobileIcon.getMinimumWidth(), mobileIcon.getMinimumHeight());
			netTypeView.setCompoundDrawables(mobileIcon, null, null, null);
		} else {
			Drawable wifiIcon = getResources().getDrawable(R.mipmap.his_wifi);
			wifiIcon.setBounds(0, 0, wifiIcon.getMinimumWidth(), wifiIcon.getMinimumHeight());
			netTypeView.setCompoundDrawables(wifiIcon, null, null, null);
		}
		
		DateFormatter dateFormatter = LanguageStateFactory.getLanguageState(context).getDateFormatter();		
		// set date and time
		final TextView dateTitle = findViewById(R.id.date_title);
		// Date and time both come from the record's timestamp in milliseconds, formatted for the
		// current language setting and joined by two spaces.
		dateTitle.setText(dateFormatter.formatDate(record.getTime().getTime()) + "  " + dateFormatter.formatTime(record.getTime().getTime()));
	}


	/**
	 * Turns the speed type 0 to 4 into a rating for video, web and game use. speedTypes and colors
	 * are parallel arrays where index 0 is good, 1 fair and 2 poor. For example, type 3 gives good
	 * for both video views, fair for web and poor for game. Types 0 and 1 rate everything poor. An
	 * unknown type leaves the four views as laid out.
	 */
	private void updateSpeedType() {
		String[] speedTypes;
		int[] colors;
		Resources res = getResources();
		speedTypes = new String[]{res.getString(R.string.speed_type_good), res.getString(R.string.speed_type_fair), res.getString(R.string.speed_type_poor)};
		colors = new int[] {res.getColor(R.color.speed_level_high), res.getColor(R.color.speed_level_mid), res.getColor(R.color.speed_level_low)};
		
		TextView youtubeTv = findViewById(R.id.youtube);
		TextView netFlixTv = findViewById(R.id.netflix);
		TextView webTv = findViewById(R.id.web);
		TextView gameTv = findViewById(R.id.game);
		
		// Computed from the whole record, not from the download-speed level used for the text
		// colors in initView.
		int speedType = WifiAnalyzConst.getSpeedType(context, record);
		switch (speedType) {
		case 0: {
			youtubeTv.setText(speedTypes[2]);
			netFlixTv.setText(speedTypes[2]);
			webTv.setText(speedTypes[2]);
			gameTv.setText(speedTypes[2]);
			
			youtubeTv.setTextColor(colors[2]);
			netFlixTv.setTextColor(colors[2]);
			webTv.setTextColor(colors[2]);
			gameTv.setTextColor(colors[2]);
		}
		break;
		case 1: {
			youtubeTv.setText(speedTypes[2]);
			netFlixTv.setText(speedTypes[2]);
			webTv.setText(speedTypes[2]);
			gameTv.setText(speedTypes[2]);
			
			youtubeTv.setTextColor(colors[2]);
			netFlixTv.setTextColor(colors[2]);
			webTv.setTextColor(colors[2]);
			gameTv.setTextColor(colors[2]);
		}
		break;
		case 2: {
			youtubeTv.setText(speedTypes[1]);
			netFlixTv.setText(speedTypes[1]);
			webTv.setText(speedTypes[2]);
			gameTv.setText(speedTypes[2]);
			
			youtubeTv.setTextColor(colors[1]);
			netFlixTv.setTextColor(colors[1]);
			webTv.setTextColor(colors[2]);
			gameTv.setTextColor(colors[2]);
		}
		break;
		case 3: {
			youtubeTv.setText(speedTypes[0]);
			netFlixTv.setText(speedTypes[0]);
			webTv.setText(speedTypes[1]);
			gameTv.setText(speedTypes[2]);
			
			youtubeTv.setTextColor(colors[0]);
			netFlixTv.setTextColor(colors[0]);
			webTv.setTextColor(colors[1]);
			gameTv.setTextColor(colors[2]);
		}
		break;
		case 4: {
			youtubeTv.setText(speedTypes[0]);
			netFlixTv.setText(speedTypes[0]);
			webTv.setText(speedTypes[0]);
			gameTv.setText(speedTypes[0]);
			
			youtubeTv.setTextColor(colors[0]);
			netFlixTv.setTextColor(colors[0]);
			webTv.setTextColor(colors[0]);
			gameTv.setTextColor(colors[0]);
		}
		break;
		default:
			break;
		}
		
		// Runs for every speed type, including unknown ones, whose switch in setUpSuggestApp also
		// ends in default and sets nothing.
		setUpSuggestApp(speedType);
		
	}

	/**
	 * Picks one partner per category, then fills the panels by speed type. Types 0 and 1 show
	 * video above and game below. Type 2 shows shopping above and browser below. Types 3 and 4
	 * show browser above only. The four getJSONArray calls throw when a category key is missing,
	 * so the whole setup is skipped.
	 */
	private void setUpSuggestApp(int speedType) {
		if (suggestAppInfo != null) {
			try {
				JSONArray gameAppInfo = suggestAppInfo.getJSONArray("game");
				JSONArray videoAppInfo = suggestAppInfo.getJSONArray("video");
				JSONArray shoppingAppInfo = suggestAppInfo.getJSONArray("shopping");
				JSONArray browserAppInfo = suggestAppInfo.getJSONArray("browser");
				
				PartnerInfo partnerGameInfo = new PartnerInfo();
				PartnerInfo partnerVideoInfo = new PartnerInfo();
				PartnerInfo partnerShoppingInfo = new PartnerInfo();
				PartnerInfo partnerBrowserInfo = new PartnerInfo();
				
				// each loop stops at the first app that is not installed, or at the last entry
				if (gameAppInfo != null && gameAppInfo.length() > 0) {
					int i = 0;
					while (i < gameAppInfo.length()) {
						JSONObject gameObj = gameAppInfo.getJSONObject(i);
						partnerGameInfo.name = gameObj.getString("name");
						partnerGameInfo.packageName = gameObj.getString("packagename");
						partnerGameInfo.downUrl = gameObj.getString("download");
						partnerGameInfo.iconUrl = gameObj.getString("iconurl");
						partnerGameInfo.brief = gameObj.getString("brief");
						
						// Worked example: with entries A (installed), B (not installed) and C, the
						// loop stops at i=1 and B's fields stay in partnerGameInfo. If every entry
						// is installed, the last one is kept. The same rule holds for the three
						// loops below.
						if (!WifiAnalyzConst.isAppInstalled(context, partnerGameInfo.packageName) || i >= gameAppInfo.length() - 1) {
							break;
						}
						i++;
					}
				}
				if (videoAppInfo != null && videoAppInfo.length() > 0) {
					int i = 0;
					while (i < videoAppInfo.length()) {
						JSONObject videoObj = videoAppInfo.getJSONObject(i);
						partnerVideoInfo.name = videoObj.getString("name");
						partnerVideoInfo.packageName = videoObj.getString("packagename");
						partnerVideoInfo.downUrl = videoObj.getString("download");
						partnerVideoInfo.iconUrl = videoObj.getString("iconurl");
						partnerVideoInfo.brief = videoObj.getString("brief");
						if (!WifiAnalyzConst.isAppInstalled(context, partnerVideoInfo.packageName) || i >= videoAppInfo.length() - 1) {
							break;
						}
						i++;
					}
				}
				
				if (shoppingAppInfo != null && shoppingAppInfo.length() > 0) {
					int i = 0;
					while (i < shoppingAppInfo.length()) {
						JSONObject shoppingObj = shoppingAppInfo.getJSONObject(i);
						partnerShoppingInfo.name = shoppingObj.getString("name");
						partnerShoppingInfo.packageName = shoppingObj.getString("packagename");
						partnerShoppingInfo.downUrl = shoppingObj.getString("download");
						partnerShoppingInfo.iconUrl = shoppingObj.getString("iconurl");
						partnerShoppingInfo.brief = shoppingObj.getString("brief");
						if (!WifiAnalyzConst.isAppInstalled(context, partnerShoppingInfo.packageName) || i >= shoppingAppInfo.length() - 1) {
							break;
						}
						i++;
					}
				}
				
				if (browserAppInfo != null && browserAppInfo.length() > 0) {
					int i = 0;
					while (i < browserAppInfo.length()) {
						JSONObject browserObj = browserAppInfo.getJSONObject(i);
						partnerBrowserInfo.name = browserObj.getString("name");
						partnerBrowserInfo.packageName = browserObj.getString("packagename");
						partnerBrowserInfo.downUrl = browserObj.getString("download");
						partnerBrowserInfo.iconUrl = browserObj.getString("iconurl");
						partnerBrowserInfo.brief = browserObj.getString("brief");
						if (!WifiAnalyzConst.isAppInstalled(context, partnerBrowserInfo.packageName) || i >= browserAppInfo.length() - 1) {
							break;
						}
						i++;
					}
				}
				
				LinearLayout otherAppZoneUp = findViewById(R.id.other_app_zone_up);
				ImageView partnerIconUp = findViewById(R.id.partner_icon_up);
				TextView partnerName = findViewById(R.id.partner_name_up);
				TextView partnerBrief  = findViewById(R.id.partner_brief_up);
				Button partnerButton = findViewById(R.id.partner_button_up);
				LinearLayout otherAppZoneDown = findViewById(R.id.other_app_zone_down);;
				ImageView partnerIconDown = findViewById(R.id.partner_icon_down);
				TextView partnerNameDown = findViewById(R.id.partner_name_down);
			
				Button partnerButtonDown = findViewById(R.id.partner_button_down);
				switch (speedType) {
				case 0:
				case 1: {
					otherAppZoneUp.setVisibility(View.VISIBLE);
					partnerName.setText(partnerVideoInfo.name);
					// Icons are cached in the application by app name. A cached bitmap is used
					// directly; otherwise DownloadIconAsyncTask loads the icon into this view from
					// the name and icon URL.
					if (((SpeedTestApplication) getApplication()).getCachedIcon(partnerVideoInfo.name) != null) {
						partnerIconUp.setImageBitmap(((SpeedTestApplication) getApplication()).getCachedIcon(partnerVideoInfo.name));
					} else {
						new DownloadIconAsyncTask(partnerIconUp).execute(new String[] {partnerVideoInfo.name, partnerVideoInfo.iconUrl});
					}
					// onClick reads this tag back to know which app to open or download.
					partnerButton.setTag(partnerVideoInfo);
					partnerButton.setOnClickListener(this);
					// The label reflects install state at setup time only. onClick checks again,
					// so a stale label still leads to the right action.
					if (WifiAnalyzConst.isAppInstalled(context, partnerVideoInfo.packageName)) {
						partnerButton.setText(getString(R.string.old_open));
					} else {
						partnerButton.setText(getString(R.string.install));
					}
					
					// Only this package gets a brief text here; for any other partner the brief
					// view keeps its layout text.
					if (partnerVideoInfo.packageName.equals("com.yeecall.app")) {
						partnerBrief.setText(getString(R.string.yeecall_brief));
					}
		
					// The lower panel is made visible only in this case and in case 2.
					otherAppZoneDown.setVisibility(View.VISIBLE);
					partnerNameDown.setText(partnerGameInfo.name);
					if (((SpeedTestApplication) getApplication()).getCachedIcon(partnerGameInfo.name) != null) {
						partnerIconDown.setImageBitmap(((SpeedTestApplication) getApplication()).getCachedIcon(partnerGameInfo.name));
					} else { 
						new DownloadIconAsyncTask(partnerIconDown).execute(new String[] {partnerGameInfo.name, partnerGameInfo.iconUrl});
					}
					partnerButtonDown.setTag(partnerGameInfo);
					partnerButtonDown.setOnClickListener(this);
					if (WifiAnalyzConst.isAppInstalled(context, partnerGameInfo.packageName)) {
						partnerButtonDown.setText(getString(R.string.old_open));
					} else {
						partnerButtonDown.setText(getString(R.string.install));
					}
				}
				break;
				case 2: {
					otherAppZoneUp.setVisibility(View.VISIBLE);
					partnerName.setText(partnerShoppingInfo.name);
					if (((SpeedTestApplication) getApplication()).getCachedIcon(partnerShoppingInfo.name) != null) {
						partnerIconUp.setImageBitmap(((SpeedTestApplication) getApplication()).getCachedIcon(partnerShoppingInfo.name));
					} else { 
						new DownloadIconAsyncTask(partnerIconUp).execute(new String[] {partnerShoppingInfo.name, partnerShoppingInfo.iconUrl});
					}
					partnerButton.setTag(partnerShoppingInfo);
					partnerButton.setOnClickListener(this);
					if (WifiAnalyzConst.isAppInstalled(context, partnerShoppingInfo.packageName)) {
						partnerButton.setText(getString(R.string.old_open));
					} else {
						partnerButton.setText(getString(R.string.install));
					}
				
					otherAppZoneDown.setVisibility(View.VISIBLE);
					partnerNameDown.setText(partnerBrowserInfo.name);
					if (((SpeedTestApplication) getApplication()).getCachedIcon(partnerBrowserInfo.name) != null) {
						partnerIconDown.setImageBitmap(((SpeedTestApplication) getApplication()).getCachedIcon(partnerBrowserInfo.name));
					} else { 
						new DownloadIconAsyncTask(partnerIconDown).execute(new String[] {partnerBrowserInfo.name, partnerBrowserInfo.iconUrl});
					}
					partnerButtonDown.setTag(partnerBrowserInfo);
					partnerButtonDown.setOnClickListener(this);
					if (WifiAnalyzConst.isAppInstalled(context, partnerBrowserInfo.packageName)) {
						partnerButtonDown.setText(getString(R.string.old_open));
					} else {
						partnerButtonDown.setText(getString(R.string.install));
					}
				}
				break;
				case 3:
				// Only the upper panel is filled here; the lower panel's visibility is not
				// touched, so it stays as the layout sets it.
				case 4: {
					otherAppZoneUp.setVisibility(View.VISIBLE);
					partnerName.setText(partnerBrowserInfo.name);
					if (((SpeedTestApplication) getApplication()).getCachedIcon(partnerBrowserInfo.name) != null) {
						partnerIconUp.setImageBitmap(((SpeedTestApplication) getApplication()).getCachedIcon(partnerBrowserInfo.name));
					} else {
						new DownloadIconAsyncTask(partnerIconUp).execute(new String[] {partnerBrowserInfo.name, partnerBrowserInfo.iconUrl});
					}
					partnerButton.setTag(partnerBrowserInfo);
					partnerButton.setOnClickListener(HistoryDetailActivity.this);
					if (WifiAnalyzConst.isAppInstalled(context, partnerBrowserInfo.packageName)) {
						partnerButton.setText(getString(R.string.old_open));
					} else {
						partnerButton.setText(getString(R.string.install));
					}
				}
				break;
				default:
					break;
				}
				
			} catch (JSONException e) {
				// Reached when a partner entry lacks one of the five string fields. Panels filled
				// before the throw stay as they are.
				e.printStackTrace();
			}
			
		}
		
	}

	/**
	 * Selects the region section of the recommendation config into suggestAppInfo. It uses the
	 * application's config first and falls back to the bundled asset file. Country "cn" in any
	 * case maps to "CN" for Chinese language and "US" otherwise. Any other non-empty code is
	 * uppercased and used as a key, falling back to "DEFAULT" when absent. An empty or null code
	 * goes straight to "DEFAULT".
	 */
	private void updateSuggestAppData() {
		// Asks the analytics agent to refresh its online parameters before the application is
		// asked for the recommendation config.
		MobclickAgent.updateOnlineConfig(context);
		JSONObject appInfo = ((SpeedTestApplication) context.getApplicationContext()).getRecommAppInfo(context);
		if (appInfo == null) {
			appInfo = ((SpeedTestApplication) context.getApplicationContext()).getDefaultRecommenAppInfo(context, "TestResult_AppInfo_modified.json");
		}
		if (appInfo != null) {
			try {
				String countryCode = WifiAnalyzConst.getCountryCode(context);
				if (!TextUtils.isEmpty(countryCode)) {
					if (countryCode.equalsIgnoreCase("cn")) {
						if (WifiAnalyzConst.isChineseLanguage(context)) {
							suggestAppInfo = appInfo.getJSONObject("CN");
						} else {
							suggestAppInfo = appInfo.getJSONObject("US");
						}
					} else {
						// isNull is true both for a missing key and for a JSON null value.
						// Example: code "de" looks up "DE" and uses "DEFAULT" if that key is
						// absent. Locale.US keeps the uppercase key independent of the device
						// locale.
						if (appInfo.isNull(countryCode.toUpperCase(Locale.US))) {
							suggestAppInfo = appInfo.getJSONObject("DEFAULT");
						} else {
							suggestAppInfo = appInfo.getJSONObject(countryCode.toUpperCase(Locale.US));
						}
					}
					
				} else {
					suggestAppInfo = appInfo.getJSONObject("DEFAULT");
				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Maps level 1 to speed_level_1 and level 2 to speed_level_2. Every other value, including 3,
	 * 4 and anything unexpected, maps to speed_level_low, so the initial -1 is never returned.
	 */
	private int getColorLevel(int speedLevel) {
		int color = -1;
		switch (speedLevel) {
		case 1: {
			color = getResources().getColor(R.color.speed_level_1);
		}
			break;
		case 2: {
			color = getResources().getColor(R.color.speed_level_2);
		}
			break;
		case 3: {
			color = getResources().getColor(R.color.speed_level_low);
		}
			break;
		case 4: {
			color = getResources().getColor(R.color.speed_level_low);
		}
			break;
		default:
			color = getResources().getColor(R.color.speed_level_low);
			break;
		}
		
		return color;
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_point_xxxhdpi: {		
			// Adds BandwidthFragment by tag "reference" with no container id, so each tap commits
			// a fresh instance.
			getSupportFragmentManager().beginTransaction().add(new BandwidthFragment(), "reference").commit();
		}
		break;
		case R.id.partner_button_up: {
			PartnerInfo partnerInfo = (PartnerInfo) view.getTag();
			// The click is logged to both analytics agents under the same event name, with the
			// package name as the label.
			MobclickAgent.onEvent(context, "140_otherApp_click", partnerInfo.packageName);
			TCAgent.onEvent(context, "140_otherApp_click", partnerInfo.packageName);
			
			// Install state is checked again at tap time. An installed app is launched; otherwise
			// its download URL is opened.
			if (WifiAnalyzConst.isAppInstalled(context, partnerInfo.packageName)) {
				startActivity(getPackageManager().getLaunchIntentForPackage(partnerInfo.packageName));
			} else {
				try {
					// Any exception while parsing the URL or starting the view intent, such as no
					// app handling the URL, is caught, and the tap then does nothing.
					Uri downloadUri = Uri.parse(partnerInfo.downUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
					// NEW_TASK puts the viewer that opens the download link in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
	
				}
			}
		}
		break;
		case R.id.partner_button_down: {
			// Same flow as the upper button, driven by the PartnerInfo tagged on the lower button.
			PartnerInfo partnerInfo = (PartnerInfo) view.getTag();
			MobclickAgent.onEvent(context, "140_otherApp_click", partnerInfo.packageName);
			TCAgent.onEvent(context, "140_otherApp_click", partnerInfo.packageName);
			
			if (WifiAnalyzConst.isAppInstalled(context, partnerInfo.packageName)) {
				startActivity(getPackageManager().getLaunchIntentForPackage(partnerInfo.packageName));
			} else {
				try {
					Uri downloadUri = Uri.parse(partnerInfo.downUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
	
				}
			}

		}
		break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Matches the up-arrow exit transition in onOptionsItemSelected.
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

}
