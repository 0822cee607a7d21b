/*
 * Shows the result of one speed test, either just finished or opened from history, from a Record
 * passed in the launching Intent. For a live test the numbers are filled in only after the bound
 * SpeedTestService connects and supplies the current rank; for history they are filled in straight
 * away and the service only supplies a rank when the record lacks one. setColorLevel picks a
 * colour band once, then posts a delayed message that slides and counts up the bandwidth badge.
 * The page also runs store rating stars, a sharing flow, a promoted-app card, a polled ad slot and
 * a full-screen ad when the user leaves without tapping.
 */
package com.bravidor.speedtestmaster.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.ad.base.AdProvider;

import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.fragment.ShareFragment;
import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.setting.unit.UnitKbps;
import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.FormatterFactory;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;
import com.bravidor.speedtestmaster.ratedialog.RatingManager;
import com.bravidor.speedtestmaster.stat.StatAgent;
import com.bravidor.speedtestmaster.wifianalysis.WifiAnalyzConst;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.TestCount;
import com.bravidor.speedtestmaster.view.RateBoxView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TestResultActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "record" extra; every display method reads it, so it must be
     * present before initView's callers and the service callback run.
     */
    private Record mRecord;
    private Context context;
    private SpeedTestService speedTestService;
    private ServiceConnection mServiceConnection;
    private TextView downloadTextView, uploadTextView, pingTextView, dataUsedTextView, curBandTextView, rankTextView,
            downloadPicTextView, downloadVideoTextView;
    private static final int MESSAGE_SHOW_RANK_INFO = 1000, MESSAGE_SHOW_BANDWIDTH = 1001, MESSAGE_SHOW_RATE_BOX = 1005;
    private int screenWidth;
    private LinearLayout bandwidthLayout;
    /**
     * True when opened from history: the detail section is shown at once, back-navigation events
     * are not logged and the share button is hidden.
     */
    private boolean isHistory;
    private TextView downloadUnit, uploadUnit, pingUnit;
    private ImageView star1Img, star2Img, star3Img, star4Img, star5Img;
    private ShareDialog shareDialog;
    private FrameLayout adContainer, shareBtnLayout;
    private LinearLayout rateLayout;
    private RateBoxView rateBox;
    private boolean isCn = true;
    private boolean isFacebookLikeBtnClicked = false;
    /**
     * Counts ad polling retries; it is never reset, so after about eleven failed polls later
     * onStart calls give up at once unless an ad is already available.
     */
    private int tryShowAdCounts = 0;
    private boolean isCurrPageVisible = false;
    /**
     * Set by a recent touch or by starting an activity; onUserLeaveHint shows the leave ad only
     * while this is false.
     */
    private boolean isUserClickToLeave = false;
    /**
     * Clears the touch flag one second after the last touch ends, so a later Home press with no
     * touch still counts as leaving unprompted.
     */
    Runnable resetUserClickFlagRunnable = new Runnable() {
        @Override
        public void run() {
            isUserClickToLeave = false;
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler uHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Live-test path: the service rank is capped at 1000 and divided by 10, so rank
                // 873 becomes 87 and is shown as "87%"; -1 means no rank and lets setColorLevel
                // estimate a level from bandwidth.
                case MESSAGE_SHOW_RANK_INFO:
                    int rank = speedTestService.getCurrentRank();
                    if (rank != -1) {
                        rankTextView.setVisibility(View.VISIBLE);
                        int rankPercent = (int) Math.floor(Math.min(rank, 1000) / 10f);
                        setColorLevel(rankPercent);
                        rankTextView.setText(rankPercent + "%");
                    } else {
                        setColorLevel(-1);
                    }
                    break;
                case MESSAGE_SHOW_BANDWIDTH:
                    // value is the colour level from setColorLevel, capped at 100 so the badge
                    // never travels past the track.
                    int value = (int) msg.obj;
                    value = Math.min(value, 100);
                    // A zero width means the layout is not measured yet; the else branch reposts
                    // the same level every 500 ms until it is.
                    if (bandwidthLayout.getWidth() != 0) {
                        // Travel distance is the free track width times level/100; e.g. screen
                        // 1080 px, 8 dp = 24 px so six gaps take 144 px, badge 200 px, level 50
                        // gives 736 * 0.5 = 368 px.
                        float offsetX = (screenWidth - DensityUtil.dpToPx(context, 8) * 6 - bandwidthLayout.getWidth()) * (value / (float) 100);
                        // Right-to-left layouts flip the progress background and move the badge
                        // the other way.
                        if (getCurrentLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                            findViewById(R.id.vProgressBg).setRotation(180);
                            offsetX = -offsetX;
                        }

                        String bandwidthText = FormatterFactory.getInstance().createFormatterByType(3).formatSpeed(mRecord.getDownloadSpeed().intValue());
                        // Drops the last character of the formatted bandwidth text and parses the
                        // rest as the number to count up to.
                        float speed = Float.parseFloat(bandwidthText.substring(0, bandwidthText.length() - 1));
                        // Longer slides above level 50; the count-up runs 100 ms shorter than the
                        // slide so the number settles before the badge stops.
                        if (value > 50) {
                            bandwidthLayout.animate().translationXBy(offsetX).setDuration(1000);
                            animateBandwidth(speed, 900);
                        } else {
                            bandwidthLayout.animate().translationXBy(offsetX).setDuration(500);
                            animateBandwidth(speed, 450);
                        }
                    } else {
                        msg = Message.obtain();
                        msg.what = MESSAGE_SHOW_BANDWIDTH;
                        msg.obj = value;
                        uHandler.sendMessageDelayed(msg, 500);
                    }
                    break;
                case MESSAGE_SHOW_RATE_BOX:
                    // Shows the rating box view if initAdViews found it in the layout.
                    if (rateBox != null) {
                        rateBox.setVisibility(View.VISIBLE);
                        rateBox.show(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_test_result);
        isCn = WifiAnalyzConst.isChineseLanguage(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // "history" and "record" extras decide the whole page mode; a missing "history" extra
        // means a live result.
        isHistory = getIntent().getBooleanExtra("history", false);
        mRecord = getIntent().getParcelableExtra("record");
        initView();
        initAdViews();
        initFacebook();
        // Only history data is complete at this point; a live result waits for onServiceConnected,
        // which calls updateData before asking for the rank.
        if (isHistory) {
            updateData();
            setTitle(getResources().getString(R.string.history_detail));
            findViewById(R.id.detailBtn).setVisibility(View.GONE);
            findViewById(R.id.detailLayout).setVisibility(View.VISIBLE);
        } else {
            setTitle(getResources().getString(R.string.his_detail_test_result));

            StatAgent.logEvent(context, "Page_Result_Show");
        }
        // Bound in both modes: the live path needs the current rank and the history path may need
        // a rank computed from the stored speed.
        connectService();

        if (getIntent() != null && getIntent().getBooleanExtra("is_move_task_to_back", false)) { //将启动进程转到后台
            moveTaskToBack(true);
        }

        // Process-wide flag set every time this page is created.
        SpeedTestApplication.hasOpenedResultPage = true;
    }

    private void connectService() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to the service's local binder, so the service must run in
                // this process.
                speedTestService = ((SpeedTestService.LocalBinder) service).getService();
                if (isHistory) {
                    rankTextView.setVisibility(View.VISIBLE);
                    // A stored rank of -1 is replaced by one computed from the download speed; if
                    // that is still -1, floor(-1 / 10f) gives -1 and the text shows "--" while
                    // setColorLevel estimates the level.
                    int rank = mRecord.getRank();
                    if (rank == -1) {
                        rank = speedTestService.getRankBySpeed(mRecord.getDownloadSpeed());
                    }
                    int rankPercent = (int) Math.floor(rank / 10f);
                    setColorLevel(rankPercent);
                    if(rankPercent == -1) {
                        rankTextView.setText("--");
                    }else {
                        rankTextView.setText(rankPercent + "%");
                    }
                    // History results never show the share button.
                    shareBtnLayout.setVisibility(View.GONE);
                } else {
                    updateData();
                    // updateData must run before the rank message, because setColorLevel checks
                    // whether upload and ping were set to "/" to decide what to colour.
                    uHandler.sendEmptyMessage(MESSAGE_SHOW_RANK_INFO);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(getApplicationContext(), SpeedTestService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (mServiceConnection != null) {
            // Unbinding here matches the bind in onCreate; the connection object is created before
            // binding, so it is set whenever the bind was attempted.
            unbindService(mServiceConnection);
        }
        // Drops pending bandwidth retries, delayed hides and the touch-flag reset so none touch
        // views after destroy.
        uHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /************************************************ facebook ***********************************************/
    private void initFacebook() {
        // Reads a channel name from the manifest meta-data; sharing is available only when it
        // equals "googleplay", ignoring case, otherwise shareDialog stays null and the share
        // button is hidden.
        String channel = SpeedTestUtils.getMetaData(context, "UMENG_CHANNEL");
        if (TextUtils.isEmpty(channel) || !channel.equalsIgnoreCase("googleplay")) {
            shareBtnLayout.setVisibility(View.GONE);
            return;
        }
        shareDialog = new ShareDialog(this);
    }

    private void shareToFacebook() {
        // Does nothing unless initFacebook created the dialog and the SDK reports it can show link
        // content.
        if (shareDialog != null && ShareDialog.canShow(ShareLinkContent.class)) {
            //show facebook share dialog
            JSONObject shareConfig = OnlineConfig.getJSON("share_to_facebook");
            if (shareConfig != null) {
                // A configured share link is preferred; any failure reading or parsing it falls
                // through to the store link below.
                try {
                    String shareLinkUrl = shareConfig.getString("share_link");
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareLinkUrl))
                            .build();
                    shareDialog.show(content);
                    return;
                } catch (Exception e) {

                }
            }

            String playUrl = null;
            JSONObject jo = OnlineConfig.getJSON("url_config");
            if (jo != null) {
                playUrl = jo.optString("play_url");
            }
            // Store page URL comes from the remote "url_config" entry, with a built-in store link
            // when it is missing or empty.
            if (TextUtils.isEmpty(playUrl)) {
                playUrl = "https://play.google.com/store/apps/details?id=com.bravidor.speedtestmaster";
            }

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(playUrl))
                    .build();
            shareDialog.show(content);
        }
    }

    private void initAdViews() {
        adContainer = findViewById(R.id.adContainer);
        rateBox = findViewById(R.id.flRateFrame);
        // The rating box applies the same star-threshold rule as starClick: at or above the remote
        // filter level, capped at 5, opens the store rating flow, below it opens feedback, and the
        // box hides either way.
        rateBox.setOnStarClickListener(new RateBoxView.OnStarClickListener() {
            @Override
            public void onStarClicked(int index) {
                String config = OnlineConfig.getString("rate_policy_config");
                int filterLevel = Math.min(SpeedTestApplication.getInstance().getRatePolicy(config).getRateStarFilter(), 5);
                if (index >= filterLevel) {
                    SpeedTestUtils.rateUs(TestResultActivity.this);
                } else {
                    startActivity(new Intent(TestResultActivity.this, FeedbackActivity.class));
                }
                rateBox.hide();
            }
        });
    }

    /**
     * Polls for an ad in slot 3 every 100 ms while the page is visible, asking the provider to
     * load one on each miss; after more than ten misses, or once the page is hidden, the slot is
     * collapsed.
     */
    private void checkToShowAd() {
        if (AdProvider.Companion.hasAd(3)) {
            showResultPageAd();
        } else {
            if (tryShowAdCounts > 10 || !isCurrPageVisible) {
                showAdFailed();
            } else {
                tryShowAdCounts++;
                AdProvider.Companion.getAdInstances(3, true);
                adContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkToShowAd();
                    }
                }, 100);
            }
        }
    }

    public void showAdFailed() {
        adContainer.setVisibility(View.GONE);
    }

    /**
     * The provider is handed the container to render slot 3 into; it is made visible first.
     */
    public void showResultPageAd() {
        adContainer.setVisibility(View.VISIBLE);
        AdProvider.Companion.getAdInstance(3, adContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means onStop only hides the like card when the user left after tapping
        // the like button since the last resume.
        isFacebookLikeBtnClicked = false;
        isCurrPageVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A tapped like button stores a flag so the card is never offered again and hides it now.
        if (isFacebookLikeBtnClicked) {
            SharedPreferenceUtil.saveBooleanParam("red_dot_file", context, "is_show_facebook_like_card", false);
            findViewById(R.id.facebookLayout).setVisibility(View.GONE);
        }
        isCurrPageVisible = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isCurrPageVisible = true;
        try {
            // Exceptions from the ad code are swallowed so a failing ad cannot break the page
            // start.
            checkToShowAd();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Back-navigation events are logged only for live results; the same rule holds in
            // onBackPressed.
            if (!isHistory) {
                StatAgent.logEvent(this, "Page_Result_Back");
            }
            finish();
            // Left-in, right-out transition matches the swipe-back style of this activity.
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        downloadTextView = findViewById(R.id.downloadDetail);
        uploadTextView = findViewById(R.id.uploadDetail);
        pingTextView = findViewById(R.id.pingDetail);
        dataUsedTextView = findViewById(R.id.dataUsedDetail);
        curBandTextView = findViewById(R.id.bandwidthDetail);
        rankTextView = findViewById(R.id.rankInfo);
        findViewById(R.id.detailBtn).setOnClickListener(this);
        downloadPicTextView = findViewById(R.id.picInfo);
        downloadVideoTextView = findViewById(R.id.videoInfo);
        shareBtnLayout = findViewById(R.id.shareBtnLayout);
        findViewById(R.id.shareBtn).setOnClickListener(this);
        // Full screen width in pixels is kept for the bandwidth badge travel computation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        downloadUnit = findViewById(R.id.download);
        uploadUnit = findViewById(R.id.uploadUnit);
        pingUnit = findViewById(R.id.pingUnit);

        bandwidthLayout = findViewById(R.id.bandwidthDetailLayout);

        findViewById(R.id.facebookLikeBtn).setOnClickListener(this);
        star1Img = findViewById(R.id.star1Img);
        star2Img = findViewById(R.id.star2Img);
        star3Img = findViewById(R.id.star3Img);
        star4Img = findViewById(R.id.star4Img);
        star5Img = findViewById(R.id.star5Img);
        star1Img.setOnClickListener(this);
        star2Img.setOnClickListener(this);
        star3Img.setOnClickListener(this);
        star4Img.setOnClickListener(this);
        star5Img.setOnClickListener(this);
        rateLayout = findViewById(R.id.rateLayout);

        // The inline star row is offered only on live results and only if no rating has been
        // recorded.
        if (!isHistory && !RatingManager.getInstance().hasRated()) {
            findViewById(R.id.rateContainer).setVisibility(View.VISIBLE);
        }

        // The like card appears from the fifth completed test onward until the like button has
        // been used once.
        if (TestCount.getTestCount(context) >= 5 && SharedPreferenceUtil.getBooleanParam("red_dot_file", context, "is_show_facebook_like_card", true)) {
            findViewById(R.id.facebookLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every number on the page from mRecord using the unit chosen in settings, with "/" for
     * missing upload or ping, then shows the promotion card.
     */
    private void updateData() {
        SettingContext settingContext = new SettingContext(TestResultActivity.this.context);
        SpeedFormatter formatter = settingContext.getUnitState().getSpeedFormatter();
        Map<String, String> parts = formatter.formatTrafficForMap(mRecord.getDownloadSpeed());

        // In Mbps, a tiny speed prints as "0.0", so it is re-formatted in kbps. A result
        // that is still "0" is shown as "1", so a measured download never displays as zero.
        if (TextUtils.equals(parts.get("data"), "0.0") && settingContext.getUnitState().getState() == UnitState.UNIT_STATE_MBPS) {
            parts = new UnitKbps().getSpeedFormatter().formatTrafficForMap(mRecord.getDownloadSpeed());
            if (TextUtils.equals(parts.get("data"), "0")) {
                parts.put("data", "1");
            }
        }

        downloadTextView.setText(parts.get("data"));
        downloadUnit.setText(parts.get("unit"));

        parts = formatter.formatTrafficForMap(mRecord.getUploadSpeed());
        // Zero or negative upload is shown as "/" with no unit; setColorLevel later skips
        // colouring text that equals "/".
        if (mRecord.getUploadSpeed() <= 0) {
            uploadTextView.setText("/");
            uploadUnit.setText("");
        } else {
            uploadTextView.setText(parts.get("data"));
            uploadUnit.setText(parts.get("unit"));
        }

        if (mRecord.getLatency() <= 0) {
            pingTextView.setText("/");
            pingUnit.setText("");
        } else {
            pingTextView.setText(String.valueOf(mRecord.getLatency()));
            pingUnit.setText("ms");
        }

        // Data used is the record's traffic byte count formatted for display.
        dataUsedTextView.setText(SpeedTestUtils.formatBytes(mRecord.getUseFlowByte()));

        // The bandwidth figure is set here and then reset to "0" by setColorLevel before its
        // count-up animation.
        String bandwidthText = FormatterFactory.getInstance().createFormatterByType(3).formatSpeed(mRecord.getDownloadSpeed().intValue());
        curBandTextView.setText(bandwidthText);

        // Fixed US locale keeps a dot as the decimal separator, e.g. 3.5s rather than 3,5s.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(java.util.Locale.US);
        decimalFormat.applyPattern("#0.0");
        float speed = mRecord.getDownloadSpeed();
        float downloadPicTimeFloat, downloadVideoTimeFloat;
        // Below 1024 the fixed texts "5h" and "10h" are shown instead of computed times.
        if (speed < 1024)
        {
            downloadPicTextView.setText("5h");
            downloadVideoTextView.setText("10h");
        } else {
            // Time for the picture is 1024*1024 divided by speed; e.g. speed 2048 gives 512, which
            // is over 60 so it shows 512/60 = "8min"; over 3600 it is capped at "1h".
            downloadPicTimeFloat = (speed <= 0) ? 3600 * 60 : (1024 * 1024) / speed;
            if (downloadPicTimeFloat > 3600) {
                downloadPicTextView.setText("1h");
            } else if (downloadPicTimeFloat > 60) {
                downloadPicTextView.setText(((int) downloadPicTimeFloat / 60) + "min");
            } else {
                downloadPicTextView.setText(decimalFormat.format(downloadPicTimeFloat) + "s");
            }

            // Video time uses twenty times the picture size; e.g. speed 2048 gives 10240, over
            // 3600, so "2h" is shown.
            downloadVideoTimeFloat = (speed <= 0) ? 3600 * 60 : (1024 * 1024 * 20) / speed;
            if (downloadVideoTimeFloat > 3600) {
                downloadVideoTextView.setText("2h");
            } else if (downloadVideoTimeFloat > 60) {
                downloadVideoTextView.setText(((int) downloadVideoTimeFloat / 60) + "min");
            } else {
                downloadVideoTextView.setText(decimalFormat.format(downloadVideoTimeFloat) + "s");
            }

        }

        String internalIp = mRecord.getInternalIp();
        TextView internalIpTextView = findViewById(R.id.internalIpDetail);
        // Empty or "unknown" addresses hide the view but keep its space, so the layout does not
        // shift.
        if ((TextUtils.isEmpty(internalIp)) || (internalIp.equals("unknown"))) {
            internalIpTextView.setVisibility(View.INVISIBLE);
        } else {
            internalIpTextView.setText(internalIp);
        }

        String externalIp = mRecord.getExternalIp();
        TextView externalIpTextView = findViewById(R.id.externalIpDetail);
        if ((TextUtils.isEmpty(externalIp)) || (externalIp.equals("unknown"))) {
            externalIpTextView.setVisibility(View.INVISIBLE);
        } else {
            externalIpTextView.setText(externalIp);
        }

        int testTime = mRecord.getUsedTime();
        TextView timeTextView = findViewById(R.id.timeDetail);
        // More than 60 seconds shows whole minutes, e.g. 125 gives "2min"; 1 to 60 seconds shows
        // seconds; zero or negative hides the view.
        if (testTime > 1 * 60) {
            timeTextView.setText(testTime / 60 + "min");
        } else if (testTime > 0 && testTime <= 60 * 60) {
            timeTextView.setText(testTime + "s");
        } else {
            timeTextView.setVisibility(View.INVISIBLE);
        }

        showPromotionLayout();
    }

    /**
     * Makes setColorLevel run once per page, since both the service callback and the rank message
     * can call it.
     */
    private boolean isSetSpeedLevel = false;

    /**
     * Maps a level of 0 to 100 to a colour band, colours the measured values and starts the
     * bandwidth badge animation with that level.
     */
    private void setColorLevel(int level) {

        if (isSetSpeedLevel) {
            return;
        }
        isSetSpeedLevel = true;

        if (level == -1 || level == 0) {
            // no rank available: estimate a level from the measured bandwidth
            String speedStr = FormatterFactory.getInstance().createFormatterByType(3).formatSpeed(mRecord.getDownloadSpeed().intValue());
            int speed = (int) SpeedTestUtils.parseFloat(speedStr.substring(0, speedStr.length() - 1));
            // Estimates scale lower speeds more steeply: 15 gives 30, 30 gives 45, 50 gives 65,
            // and anything reaching 100 is held at 98.
            if (speed < 20) {
                level = speed * 2;
            } else if (speed < 40) {
                level = (int) (speed * 1.5f);
            } else {
                level = (int) (speed * 1.3f);
            }
            if (level >= 100) {
                level = 98;
            }
        }
        int color;
        // Band edges: under 19 red, under 34 red-orange, under 50 orange-yellow, under 65 yellow,
        // under 84 light green, else green; e.g. level 45 is orange-yellow.
        if (level < 19) {
            color = getResources().getColor(R.color.result_text_red);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_red);
        } else if (level < 34) {
            color = getResources().getColor(R.color.result_text_red_orange);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_red_orange);
        } else if (level < 50) {
            color = getResources().getColor(R.color.result_text_orange_yellow);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_orange_yellow);
        } else if (level < 65) {
            color = getResources().getColor(R.color.result_text_yellow);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_yellow);
        } else if (level < 84) {
            color = getResources().getColor(R.color.result_text_shallow_green);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_shallow_green);
        } else {
            color = getResources().getColor(R.color.result_text_green);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_green);
        }

        // The bandwidth text starts from "0" so the count-up animation runs from zero.
        curBandTextView.setText("0");
        downloadTextView.setTextColor(color);
        downloadUnit.setTextColor(color);
        // Values shown as "/" keep their default colour.
        if (!TextUtils.equals(pingTextView.getText(), "/")) {
            pingTextView.setTextColor(color);
            pingUnit.setTextColor(color);
        }
        if (!TextUtils.equals(uploadTextView.getText(), "/")) {
            uploadTextView.setTextColor(color);
            uploadUnit.setTextColor(color);
        }
        // Delayed 500 ms so the badge slide starts after the page has laid out.
        Message msg = Message.obtain();
        msg.what = MESSAGE_SHOW_BANDWIDTH;
        msg.obj = level;
        uHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onBackPressed() {
        if (!isHistory) {
            StatAgent.logEvent(this, "Page_Result_Back");
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }


    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        // Any activity started from here counts as a deliberate exit, so leaving for it never
        // triggers the leave ad.
        super.startActivity(intent, options);
        isUserClickToLeave = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        isUserClickToLeave = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the end of a touch sets the flag; each new touch restarts the one-second reset so
        // the last touch counts.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            isUserClickToLeave = true;
            uHandler.removeCallbacks(resetUserClickFlagRunnable);
            uHandler.postDelayed(resetUserClickFlagRunnable, 1000);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The leave ad in slot 4 is shown only when the user leaves with no recent touch or
        // launched activity, and only if an ad is ready.
        if (!isUserClickToLeave && AdProvider.Companion.hasAd(4)) {
            showGotoBackgroundAd();
        }
        // Cleared so the next leave is judged afresh.
        isUserClickToLeave = false;
    }

    private void showGotoBackgroundAd() {
        // Started through a PendingIntent with a new-task flag so the ad screen launches even as
        // this page goes to the background; send failures are only logged.
        Intent i = new Intent(context, GotoBackgroundAdActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_FROM_BACKGROUND);

        PendingIntent pi = PendingIntent.getActivity(context, 101, i, 0);
        try {
            pi.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The detail button reveals the details once and hides itself.
        if (id == R.id.detailBtn) {
            v.setVisibility(View.GONE);
            findViewById(R.id.detailLayout).setVisibility(View.VISIBLE);
            // Live results with rank above 800 offer an animated share prompt unless remote
            // "switch_info" sets "share_animation" to false; a missing config leaves it on.
            if (mRecord.getRank() > 800 && !isHistory) {
                JSONObject jo = OnlineConfig.getJSON("switch_info");
                if (jo == null || jo.optBoolean("share_animation", true)) {
                    ShareFragment fragment = new ShareFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("rank", mRecord.getRank());
                    fragment.setArguments(bundle);
                    fragment.setListener(new ShareFragment.ShareToFacebookListener() {
                        @Override
                        public void shareBtnClicked() {
                            shareToFacebook();
                        }
                    });
                    getSupportFragmentManager().beginTransaction().add(fragment, "share").commit();
                }
            }

        } else if (id == R.id.shareImg || id == R.id.shareBtn) {
            shareToFacebook();

        } else if (id == R.id.star1Img
                || id == R.id.star2Img
                || id == R.id.star3Img
                || id == R.id.star4Img
                || id == R.id.star5Img) {
            // The star tap is handled, the rate red dot is cleared, and the row is hidden a second
            // later so the filled stars are seen briefly.
            starClick(v);
            SharedPreferenceUtil.putBoolean(context, "show_rate_red_dot", false);
            uHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.rateContainer).setVisibility(View.GONE);
                }
            }, 1000);

        } else if (id == R.id.facebookLikeBtn) {
            isFacebookLikeBtnClicked = true;
            try {
                String url;
                // Opens the page in the installed social app when present, otherwise in the
                // browser; a launch failure is ignored.
                if (WifiAnalyzConst.isAppInstalled(context, "com.facebook.katana")) {
                    url = "fb://page/100000000000000";
                } else {
                    url = "https://www.facebook.com/Example-Page-100000000000000/?skip_nax_wizard=true";
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void starClick(View v) {
        // Star position comes from the view's index in the row, so the row must hold exactly the
        // five stars in order.
        int index = rateLayout.indexOfChild(v);
        if (index == 0) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_unselected);
            star3Img.setImageResource(R.mipmap.ic_star_unselected);
            star4Img.setImageResource(R.mipmap.ic_star_unselected);
            star5Img.setImageResource(R.mipmap.ic_star_unselected);
        } else if (index == 1) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_selected);
            star3Img.setImageResource(R.mipmap.ic_star_unselected);
            star4Img.setImageResource(R.mipmap.ic_star_unselected);
            star5Img.setImageResource(R.mipmap.ic_star_unselected);
        } else if (index == 2) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_selected);
            star3Img.setImageResource(R.mipmap.ic_star_selected);
            star4Img.setImageResource(R.mipmap.ic_star_unselected);
            star5Img.setImageResource(R.mipmap.ic_star_unselected);
        } else if (index == 3) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_selected);
            star3Img.setImageResource(R.mipmap.ic_star_selected);
            star4Img.setImageResource(R.mipmap.ic_star_selected);
            star5Img.setImageResource(R.mipmap.ic_star_unselected);
        } else if (index == 4) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_selected);
            star3Img.setImageResource(R.mipmap.ic_star_selected);
            star4Img.setImageResource(R.mipmap.ic_star_selected);
            star5Img.setImageResource(R.mipmap.ic_star_selected);
        }

        // Converts the 0-based index to a star count; e.g. with a filter of 4, tapping the third
        // star gives 3 and opens feedback, while the fourth opens rating and records has_rated.
        int newIndex = index + 1;
        String config = OnlineConfig.getString("rate_policy_config");
        int filterLevel = Math.min(SpeedTestApplication.getInstance().getRatePolicy(config).getRateStarFilter(), 5);

        if (newIndex >= filterLevel) {
            SpeedTestUtils.rateUs(this);
            SharedPreferenceUtil.putBoolean(this, "has_rated", true);
        } else {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }

    /**
     * Fills the promoted-app card from the remote "promotion_app" config, or from a built-in
     * default app when none is set, and wires its button to launch or install it.
     */
    private void showPromotionLayout() {
        LinearLayout promotionLayout = findViewById(R.id.promotion_layout);
        TextView launchPromotionAppBtn = findViewById(R.id.launchPromotedAppBtn);

        // Non-Chinese locales always show the card; Chinese locales only when the store app
        // package is installed.
        if (!isCn) {
            promotionLayout.setVisibility(View.VISIBLE);
        } else {
            if (WifiAnalyzConst.isAppInstalled(context, "com.android.vending")) {
                promotionLayout.setVisibility(View.VISIBLE);
            }
        }

        JSONObject jo = OnlineConfig.getJSON("promotion_app");
        TextView name = findViewById(R.id.promotion_app_name);
        ImageView icon = findViewById(R.id.promotion_app_img);
        final TextView desc = findViewById(R.id.promotion_app_info);
        if (jo != null) {
            try {
                name.setText(jo.getString("app_name"));
                final String packageName = jo.getString("package_name");
                desc.setText(jo.getString("app_desc"));
                // Two known package names use bundled icons; any other icon is loaded with Glide
                // from the config URL.
                if (packageName.equalsIgnoreCase("free.vpn.unblock.proxy.vpnmaster")) {
                    icon.setImageResource(R.mipmap.icon_vpn);
                } else if (packageName.equalsIgnoreCase("free.vpn.unblock.proxy.turbovpn")) {
                    icon.setImageResource(R.mipmap.ic_turbo_vpn);
                } else {
                    Glide.with(getApplicationContext()).load(jo.getString("app_icon_url")).into(icon);
                }
                final String appInstallUrl = jo.getString("url");

                // An installed app gets a launch button; otherwise the button opens an install
                // link.
                if (WifiAnalyzConst.isAppInstalled(getApplicationContext(), packageName)) {
                    launchPromotionAppBtn.setText(getString(R.string.launch));
                    launchPromotionAppBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent resultIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(resultIntent);
                        }
                    });
                } else {
                    launchPromotionAppBtn.setText(getString(R.string.install));
                    launchPromotionAppBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // One known package opens its store page when the store app is
                                // present, else the remote "vpn_url" if set; other packages open
                                // the configured "url".
                                if (packageName.equalsIgnoreCase("free.vpn.unblock.proxy.vpnmaster")) {
                                    if (WifiAnalyzConst.isAppInstalled(getApplicationContext(), "com.android.vending")) {
                                        Uri uri = Uri.parse("market://details?id=free.vpn.unblock.proxy.vpnmaster");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        JSONObject jo = OnlineConfig.getJSON("url_config");
                                        if (jo != null) {
                                            String vpnUrl = jo.optString("vpn_url");
                                            if (!TextUtils.isEmpty(vpnUrl)) {
                                                Uri uri = Uri.parse(vpnUrl);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                } else {
                                    Uri uri = Uri.parse(appInstallUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
                promotionLayout.setVisibility(View.GONE);
            }
        } else {
            // Without remote config a built-in default app is promoted.
            icon.setImageResource(R.mipmap.ic_turbo_vpn);
            name.setText("Turbo VPN");
            if (WifiAnalyzConst.isAppInstalled(getApplicationContext(), "free.vpn.unblock.proxy.turbovpn")) {
                launchPromotionAppBtn.setText(getString(R.string.launch));
                launchPromotionAppBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = getPackageManager().getLaunchIntentForPackage("free.vpn.unblock.proxy.turbovpn");
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(resultIntent);
                    }
                });
            } else {
                launchPromotionAppBtn.setText(getString(R.string.install));
                launchPromotionAppBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri marketUri = Uri.parse("market://details?id=free.vpn.unblock.proxy.turbovpn");
                        Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=free.vpn.unblock.proxy.turbovpn");
                        gotoAppMarket(marketUri, webUri);
                    }
                });
            }
        }
    }

    /**
     * Opens the store URI first and falls back to the web URI when starting it throws, e.g. when
     * no app handles the store scheme.
     */
    private void gotoAppMarket(Uri marketUri, Uri webUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Counts the bandwidth text up to its final value in steps of one tenth over durationMs; e.g.
     * 45 over 900 ms ticks every 90 ms showing 4.5, 9.0, and so on, then onFinish sets the exact
     * value.
     */
    private void animateBandwidth(final float bandwidth, final int durationMs) {
        try {
            final int intervalMs = durationMs / 10;
            final float speedInterval = bandwidth / 10;

            CountDownTimer countDownTimer = new CountDownTimer(durationMs, intervalMs) {
                int count = 1;
                float currentBandwidth = 0;

                @Override
                public void onTick(long millisUntilFinished) {

                    // Tick values use the US locale so a dot separates decimals.
                    String latest = String.format(Locale.US, "%.1f", currentBandwidth + speedInterval * count);
                    curBandTextView.setText(latest);
                    count++;
                }

                @Override
                public void onFinish() {
                    curBandTextView.setText(String.valueOf(bandwidth));
                }
            };
            countDownTimer.start();
        } catch (Exception e) {

        }
    }

    /**
     * Layout direction is read from the share layout; before API 17 the page is treated as left to
     * right.
     */
    private int getCurrentLayoutDirection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return findViewById(R.id.shareLayout).getLayoutDirection();
        } else {
            return View.LAYOUT_DIRECTION_LTR;
        }
    }
}
