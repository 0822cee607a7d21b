/*
 * Shows a splash ad before MainActivity, or goes straight there. onCreate skips the splash when a
 * consent dialog is pending, when Cheater turns the splash off, or when the intent has a
 * click_action extra. Otherwise it loads the SPLASH ad and waits at most 4 seconds. onAdLoaded
 * runs finishRunnable at once, the 4000 ms timeout runs it otherwise, and a load failure skips.
 * tryShowAd then shows the ad and starts a Handler countdown on the skip button that opens
 * MainActivity when it runs out. onDestroy cancels pending messages and the timeout.
 */
package com.bravidor.speedtestmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.AdConfig;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.ad.listener.AdListener;
import com.bravidor.speedtestmaster.app.ConsentDialog;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseAdActivity;
import com.bravidor.speedtestmaster.base.Cheater;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseAdActivity {
    private RelativeLayout splashLayout;
    private TextView skipButton;
    private FrameLayout adContainer;
    private ConstraintLayout splashContent;
    /**
     * Number shown on the skip button; each countdown message lowers it, and it reaches -1 just
     * before the automatic close.
     */
    private int countdown = 3;
    private static final String TAG = "SplashActivity";

    /**
     * Handles message 1. Starting from countdown 3, the labels (3), (2) and (1) appear a second
     * apart, then (0) stays for 500 ms. The next message finds -1 and calls goToMain, about 3.5 s
     * after startCountdown.
     */
    private Handler.Callback countdownCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                skipButton.setVisibility(View.VISIBLE);
                // Raises the skip button above its siblings so the ad shown in the container does
                // not cover it.
                skipButton.bringToFront();
                if (countdown >= 0) {
                    skipButton.setText(getString(R.string.skip) + " (" + countdown + ")");
                    handler.sendEmptyMessageDelayed(1, countdown > 0 ? 1000 : 500);
                    countdown--;
                } else {
                    AppUtil.logEvent("ad_splash_auto_close");
                    goToMain();
                }
            }
            return true;
        }
    };

    /**
     * countdownCallback is declared above this line, and field initializers run in source order,
     * so the callback already exists when the Handler is built.
     */
    private final Handler handler = new android.os.Handler(countdownCallback);

    @Override
    protected List<AdScene> getAdSceneTypes() {
        List<AdScene> adSceneList = new ArrayList<>();
        adSceneList.add(AdScene.SPLASH);
        return adSceneList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要征求同意或被cheat时，直接进入主页
        if (ConsentDialog.INSTANCE.shouldShowDialog() || !Cheater.getInstance().isShowSplash()) {
            goToMain();
            return;
        }
        // handleClickAction may already have called skipSplash, which finishes the activity; the
        // isFinishing check then stops the layout from being inflated.
        handleClickAction();
        if (isFinishing()) {
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_splash);

        splashLayout = findViewById(R.id.layout_splash);
        adContainer = findViewById(R.id.ad_container);
        splashContent = findViewById(R.id.splash_content);
        skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(v -> skipSplash());
        AppUtil.logEvent("splash_start");
        if (ConsentDialog.INSTANCE.shouldShowDialog()) {
            skipSplash();
        } else {
            showSplashAd();
            // If no load callback has arrived within 4 s, finishRunnable either shows a ready ad
            // or skips to the main screen.
            splashLayout.postDelayed(finishRunnable, 4000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the SPLASH listener and cancels the countdown and the timeout so none of them
        // reach this activity after it is destroyed.
        adInvocation.setAdListener(AdScene.SPLASH, null);
        handler.removeCallbacksAndMessages(null);
        // splashLayout is still null when onCreate returned before setContentView.
        if (splashLayout != null) {
            splashLayout.removeCallbacks(finishRunnable);
        }
    }

    private void showSplashAd() {
        AppUtil.logEvent("ad_can_show");
        adInvocation.loadAd(AdScene.SPLASH);
        loadSplashAd();
        adInvocation.preloadAd(AdScene.SPLASH);
    }

    private void handleClickAction() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // Any non-empty click_action extra skips the ad; goToMain then passes the extras on.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("click_action"))) {
                skipSplash();
            }
        }
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    private void loadSplashAd() {
        adInvocation.setAdListener(AdScene.SPLASH, new AdListener() {
            @Override
            public void onAdLoadFailed(int errorCode) {
                LogUtil.d(TAG, "onAdFailedToLoad");
                skipButton.setVisibility(View.INVISIBLE);
                // Cancels the timeout so finishRunnable cannot run after the activity has already
                // moved to the main screen.
                splashLayout.removeCallbacks(finishRunnable);
                if (!isFinishing()) {
                    skipSplash();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.d(TAG, "onAdLoaded");
                // The timeout is cancelled first and finishRunnable is called directly, so it runs
                // once here instead of twice.
                splashLayout.removeCallbacks(finishRunnable);
                if (!isFinishing()) {
                    finishRunnable.run();
                }
            }

            @Override
            public void onAdRewarded() {
                LogUtil.d(TAG, "onAdOpened");
                // Stops the countdown and shows a plain Skip label, so no automatic close follows
                // and the user leaves through the skip button.
                handler.removeMessages(1);
                skipButton.setText(R.string.skip);
                skipButton.setVisibility(View.VISIBLE);
                handler.removeMessages(1);
            }
        });
    }

    private void startCountdown() {
        // The first message is handled at once and shows "(3)"; the splash content is then swapped
        // for the ad container.
        handler.sendEmptyMessage(1);
        splashContent.setVisibility(View.GONE);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void tryShowAd() {
        // An ad that is not ready, for example when the timeout fires before loading finishes,
        // leads to the main screen; the isFinishing checks keep navigation from happening twice.
        if (!adInvocation.isAdReady(AdScene.SPLASH) && !isFinishing()) {
            skipSplash();
        } else if (!isFinishing()) {
            startCountdown();
            // The skip button also serves as the ad's close view, so its skipSplash click handler
            // applies while the ad is showing.
            AdConfig adConfig = new AdConfig.AdConfigBuilder()
                    .setContainer(adContainer)
                    .setLayoutResId(R.layout.ad_layout)
                    .setCloseView(skipButton)
                    .build();
            adInvocation.showAd(AdScene.SPLASH, adConfig);
        }
    }

    private void skipSplash() {
        Log.d(TAG, "==========>skipSplash");
        AppUtil.logEvent("ad_splash_skip");
        // Stops the countdown so it cannot call goToMain a second time.
        handler.removeMessages(1);
        goToMain();
    }

    private Runnable finishRunnable = () -> {
        AppUtil.logEvent("splash_finish");
        tryShowAd();
    };

}
