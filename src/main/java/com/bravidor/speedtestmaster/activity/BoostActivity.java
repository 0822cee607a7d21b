/*
 * Plays a boost animation over the icons in CheckRunningProcessTask.appIcons while a worker thread
 * asks ActivityManager to kill each package in CheckRunningProcessTask.runningPackages. onCreate
 * shows the first batch of icons and starts a chain of mHandler messages. MESSAGE_EXPLODE_APP
 * explodes one icon every 600 ms, and MESSAGE_RESET_APP_ICONS loads the next batch or, once the
 * icons run out, shows the result, stores the boost time and sets RESULT_OK. One second after
 * creation it binds SpeedTestService, then polls once a second until a Facebook or AdMob ad is
 * ready and slides the AdFragment into view. appsOffset, boostAppCount and the animation views are
 * only touched from handler messages on the main thread; run() alone works off it.
 */
package com.bravidor.speedtestmaster.activity;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.core.CheckRunningProcessTask;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.fragment.AdFragment;
import com.bravidor.speedtestmaster.stat.StatAgent;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.skyfishjy.library.RippleBackground;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import tyrantgit.explosionfield.ExplosionField;

public class BoostActivity extends SwipeBackActivity implements Runnable {

    private static final int MESSAGE_EXPLODE_APP = 0;

    private static final int MESSAGE_RESET_APP_ICONS = 1;

    private static final int MESSAGE_LOAD_NATIVE_AD = 2;

    private static final int MESSAGE_SHOW_NATIVE_AD = 3;

    private static final int MESSAGE_CONNECT_SERVICE = 4;

    Context context;

    RippleBackground rippleBackground;

    LinearLayout appsLayout;

    LinearLayout mainLayout;

    TextView boostProgressTextView;

    TextView boostTextView;

    ImageView cleanImageView;

    TextView boostTipTextView;

    private ProgressBar boostProgressBar;

    private AdFragment adFragment;

    View fragmentView;

    /**
     * Index in appIcons of the first icon not yet put into a slot; refreshAppIcons adds the slot
     * count each call, so it can pass the list size.
     */
    int appsOffset = 0;

    /**
     * Counts exploded icons; the final screen shows this count followed by a percent sign.
     */
    int boostAppCount = 0;

    /**
     * Assigned only in onServiceConnected, and inflateAd is only scheduled after that, so it is
     * set whenever inflateAd reads it.
     */
    SpeedTestService speedTestService;

    ExplosionField explosionField;

    private ServiceConnection mServiceConnection;

    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj holds the slot index in appsLayout. A slot with a drawable explodes and
                // schedules the next slot 600 ms later. A slot past the end, or an empty one
                // (refreshAppIcons clears slots beyond the list), ends the batch at once. Example:
                // 7 icons and 5 slots; in the second batch slots 0 and 1 explode, slot 2 is empty,
                // so a reset follows.
                case MESSAGE_EXPLODE_APP:
                    int index = (int) msg.obj;
                    if (index < appsLayout.getChildCount()) {
                        ImageView appIcon = (ImageView) appsLayout.getChildAt(index);
                        if (appIcon.getDrawable() != null) {
                            explosionField.explode(appIcon);
                            Message message = Message.obtain();
                            message.what = MESSAGE_EXPLODE_APP;
                            message.obj = ++index;
                            mHandler.sendMessageDelayed(message, 600);
                            boostAppCount++;
                        } else {
                            mHandler.sendEmptyMessage(MESSAGE_RESET_APP_ICONS);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_RESET_APP_ICONS);
                    }
                    break;
                // appsOffset already points past the batch just shown, so this asks whether any
                // icons remain. If so, the slots are refilled and returned to full size and
                // opacity, since the explosion shrank and faded them. The particles are cleared
                // and the chain restarts at slot 0 after 600 ms.
                case MESSAGE_RESET_APP_ICONS:
                    if (appsOffset < CheckRunningProcessTask.appIcons.size()) {
                        refreshAppIcons();

                        for (int i = 0; i < appsLayout.getChildCount(); i++) {
                            appsLayout.getChildAt(i).animate().alpha(1).scaleX(1).scaleY(1).setDuration(500);
                        }

                        explosionField.clear();

                        Message nextBatchMessage = Message.obtain();
                        nextBatchMessage.what = MESSAGE_EXPLODE_APP;
                        nextBatchMessage.obj = 0;
                        mHandler.sendMessageDelayed(nextBatchMessage, 600);
                    } else {
                        boostTipTextView.setVisibility(View.VISIBLE);
                        boostProgressTextView.setVisibility(View.VISIBLE);
                        boostProgressTextView.setText(boostAppCount + "%");
                        boostTextView.setText(getString(R.string.boosting));
                        rippleBackground.stopRippleAnimation();

                        // A zero height means the ad fragment has no laid-out content, so the
                        // anchor view moves down until its top meets the centre of the clean
                        // image. Otherwise the fragment is pushed down by its own height, and
                        // MESSAGE_SHOW_NATIVE_AD slides it back up 100 ms later.
                        if (fragmentView.getHeight() == 0) {
                            cleanImageView.animate().scaleX(0).scaleY(0).setDuration(500);
                            LinearLayout anchorTreeview = findViewById(R.id.anchor_treeview);
                            Rect anchorRect = new Rect();
                            anchorTreeview.getGlobalVisibleRect(anchorRect);
                            Rect cleanRect = new Rect();
                            cleanImageView.getGlobalVisibleRect(cleanRect);
                            anchorTreeview.animate().translationYBy(cleanRect.centerY() - anchorRect.top).setDuration(700);
                        } else {
                            fragmentView.animate().translationYBy(fragmentView.getHeight()).setDuration(50);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NATIVE_AD, 100);
                        }

                        // The result and the stored time are only written once every batch has
                        // exploded.
                        setResult(RESULT_OK);
                        SharedPreferenceUtil.putLong(context, "last_boost_time_unique", System.currentTimeMillis());
                    }
                    break;
                case MESSAGE_LOAD_NATIVE_AD:
                    inflateAd();
                    break;
                case MESSAGE_SHOW_NATIVE_AD:
                    // The fragment and the main layout both move up by the fragment height, so the
                    // ad slides in below the content as it is made visible.
                    cleanImageView.animate().scaleX(0).scaleY(0).setDuration(200);
                    fragmentView.animate().translationYBy(-fragmentView.getHeight()).setDuration(700);
                    mainLayout.animate().translationYBy(-fragmentView.getHeight()).setDuration(700);
                    fragmentView.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_CONNECT_SERVICE:
                    connectService();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setTitle(getString(R.string.boost));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_boost);

        initView();

        rippleBackground.startRippleAnimation();

        // Must exist before the first MESSAGE_EXPLODE_APP, which startBoost queues for 500 ms
        // later.
        explosionField = ExplosionField.attach2Window(this);

        startBoost();

        // The service is bound one second after start; ad loading is driven from
        // onServiceConnected.
        mHandler.sendEmptyMessageDelayed(MESSAGE_CONNECT_SERVICE, 1000);
    }

    final void connectService() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service must return a SpeedTestService.LocalBinder from onBind, or this
                // cast throws.
                speedTestService = ((SpeedTestService.LocalBinder) service).getService();
                // Ads are requested from the service first, and inflateAd runs one second later to
                // look for a ready one.
                speedTestService.loadAds(context);

                mHandler.sendEmptyMessageDelayed(MESSAGE_LOAD_NATIVE_AD, 1000);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy unbinds through the
        // same connection.
        bindService(new Intent(getApplicationContext(), SpeedTestService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.onPause(this);
    }

    final void inflateAd() {
        try {
            // The online config gives an ordered list of ad sources under "default". An empty or
            // absent value falls back to facebook first, then admod.
            String nativeAdConfig = OnlineConfigAgent.getInstance().getConfigParams(context, "gp_native_ad_config");
            if (TextUtils.isEmpty(nativeAdConfig)) {
                nativeAdConfig = "{\"default\":[\"facebook\", \"admod\"]}";
            }
            JSONObject jsonObject = new JSONObject(nativeAdConfig);
            JSONArray jsonArray = jsonObject.getJSONArray("default");
            // The first name in the array whose ad is ready is shown and the method returns. Names
            // match case-insensitively, and unknown names are skipped. Example:
            // ["admod","facebook"] with both ready shows the AdMob view.
            for (int i = 0; i < jsonArray.length(); i++) {
                String adName = jsonArray.getString(i);
                NativeAd nativeAd = speedTestService.getFacebookNativeAd();
                if (adName.equalsIgnoreCase("facebook") && nativeAd != null && nativeAd.isAdLoaded()) {
                    // The ad is unregistered from any earlier view before the fragment binds it
                    // with the icon and cover bitmaps from the service.
                    nativeAd.unregisterView();
                    Bitmap iconBitmap = speedTestService.getAdIconBitmap();
                    Bitmap coverBitmap = speedTestService.getAdCoverBitmap();
                    adFragment.bindNativeAd(nativeAd, iconBitmap, coverBitmap);
                    return;
                }
                AdView adView = speedTestService.getAdmobAdView();
                if (adName.equalsIgnoreCase("admod") && adView != null) {
                    adFragment.showAdView(adView);
                    return;
                }
            }

            // No ad ready yet, try again later
            mHandler.sendEmptyMessageDelayed(MESSAGE_LOAD_NATIVE_AD, 1000);
        } catch (Exception e) {
            // Invalid JSON or a missing "default" array lands here, and no retry is scheduled, so
            // polling for ads stops.
            e.printStackTrace();
        }
    }

    private void startBoost() {
        // The first batch appears at once, and its first explosion follows 500 ms later.
        refreshAppIcons();

        Message message = Message.obtain();
        message.what = MESSAGE_EXPLODE_APP;
        message.obj = 0;
        mHandler.sendMessageDelayed(message, 500);

        // run() kills the listed packages on its own thread, in parallel with the animation.
        new Thread(this).start();

        // The progress bar fills to 100 over the expected length of the explosion chain. It starts
        // after the same 500 ms delay as the first explosion. Example: 12 icons make 3 batches, so
        // 600·12 + 3·600 = 9000 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(boostProgressBar, "progress", 100);
        objectAnimator.setStartDelay(500);
        int appCount = CheckRunningProcessTask.appIcons.size();
        // 600ms per app plus 600ms per batch of five icons
        int batchCount = appCount / 5;
        if (appCount % 5 != 0) {
            batchCount++;
        }
        objectAnimator.setDuration(600 * appCount + batchCount * 600);
        objectAnimator.start();
    }

    @Override
    protected void onDestroy() {
        // Drops every queued animation step and ad poll, so none of them runs against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);

        // The connection is still null if the activity is destroyed within its first second,
        // before connectService ran; unbinding is then skipped.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }

        super.onDestroy();
    }

    private void initView() {
        rippleBackground = findViewById(R.id.rb_mobile_boost);
        appsLayout = findViewById(R.id.layout_apps);
        boostTipTextView = findViewById(R.id.tv_boost_tip);
        boostProgressTextView = findViewById(R.id.tv_progress);
        boostTextView = findViewById(R.id.tv_boost);
        boostProgressBar = findViewById(R.id.pb_boost);
        mainLayout = findViewById(R.id.layout_main);
        cleanImageView = findViewById(R.id.iv_clean);
        // The fragment comes from the activity_boost layout. Its view stays invisible until
        // MESSAGE_SHOW_NATIVE_AD.
        adFragment = (AdFragment) getSupportFragmentManager().findFragmentById(R.id.container_ad);
        fragmentView = adFragment.getView();
        fragmentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills each slot from appIcons starting at appsOffset, clears slots past the end, then
     * advances appsOffset by the slot count. Example: 7 icons and 5 slots. The first call shows
     * icons 0–4 and sets offset 5. The second shows 5–6, clears 3 slots and sets offset 10, so the
     * following reset ends the boost.
     */
    final void refreshAppIcons() {
        for (int i = 0; i < appsLayout.getChildCount(); i++) {
            if (appsOffset + i < CheckRunningProcessTask.appIcons.size()) {
                ((ImageView) appsLayout.getChildAt(i)).setImageDrawable(CheckRunningProcessTask.appIcons.get(appsOffset + i));
            } else {
                ((ImageView) appsLayout.getChildAt(i)).setImageDrawable(null);
            }
        }

        appsOffset += appsLayout.getChildCount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The up arrow finishes with the same slide-out transition that onBackPressed uses.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
    }

    @Override
    public void run() {
        // Reads the static package list filled by CheckRunningProcessTask and makes one
        // killBackgroundProcesses call per package, off the main thread.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : CheckRunningProcessTask.runningPackages) {
            am.killBackgroundProcesses(packageName);
        }
    }
}
