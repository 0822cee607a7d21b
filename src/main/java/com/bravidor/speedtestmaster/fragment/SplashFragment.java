/*
 * Runs the app's splash screen: a Lottie animation plays first, and its end listener waits
 * briefly, then either shows the ad-consent form or, after an optional permission check, shows the
 * splash ad. When consent is needed, requestConsentInfo and showConsentform load the form in
 * parallel with the animation, and the animaPlaying and consentFormReady flags decide which side
 * shows it. mHandler drives a visible countdown that closes the splash when it runs out. Every
 * exit (skip, cancel, countdown end, ad failure, missing ad) ends in hideView, which fades the
 * view out and asks the host SpeedTestActivity to hide and remove the fragment.
 */
package com.bravidor.speedtestmaster.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.ad.ADShowStatus;
import com.bravidor.speedtestmaster.ad.ADStatus;
import com.bravidor.speedtestmaster.ad.AdManage;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.application.AppConfig;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.splash.ISplashAd;
import com.bravidor.speedtestmaster.base.splash.ISplashAdEventListener;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * 闪屏页面
 */
public class SplashFragment extends Fragment implements View.OnClickListener {

    /**
     * The "what" of countdown tick messages on mHandler. Every early exit removes this message so
     * that no pending tick fires after the splash starts hiding.
     */
    private static final int MESSAGE_COUNT_DOWN = 1;

    private TextView skipTextView;
    private ImageView cancelImageView;
    // 自动关闭时间
    private int countdown = 3;

    private FrameLayout adContainer;

    private View mainView;
    /**
     * Set while the fade-out runs, so repeated hideView calls from skip, countdown or consent
     * paths start only one fade.
     */
    private boolean hiding = false;
    /**
     * True from onViewCreated until the Lottie animation ends; onConsentFormLoaded reads it to
     * decide whether to show the form itself or leave it to the animation-end runnable.
     */
    private boolean animaPlaying = false;
    /**
     * Set once the consent form has loaded; the animation-end runnable shows the form only when
     * this is true.
     */
    private boolean consentFormReady = false;

    /**
     * When true, the animation end never shows an ad: it shows the consent form if it is ready,
     * then hides the splash.
     */
    private boolean needConsentForm = false;

    private LottieAnimationView animationView;

    /**
     * Host activity captured in onCreate; hideView casts it to SpeedTestActivity, so the fragment
     * must be hosted by that activity.
     */
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        consentInformation = ConsentInformation.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view kept from an earlier onViewCreated instead of inflating a fresh layout,
        // so the existing animation and ad views are reused.
        if (mainView != null) {
            return mainView;
        }
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainView = view;
        adContainer = mainView.findViewById(R.id.adContainer);
        animationView = mainView.findViewById(R.id.animationView);
        skipTextView = mainView.findViewById(R.id.skipTextView);
        cancelImageView = mainView.findViewById(R.id.cancelImageView);

        // In classic mode the ad container is stretched over the whole root, and skip is handled
        // by a touch listener instead of onClick.
        if (AppConfig.isClassic()) {
            setLayoutParams();

            // Calls nextStep for every touch event (down, up and so on) and returns false so the
            // event is not consumed; the repeat calls only restart an already running fade-out
            // check, which the hiding flag turns into no-ops.
            skipTextView.setOnTouchListener((v, event) -> {
                nextStep();
                return false;
            });
        } else {
            skipTextView.setOnClickListener(this);
        }
        cancelImageView.setOnClickListener(this);

        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animaPlaying = false;

                // Pause after the animation ends before deciding what to show: 500 ms in classic
                // mode, 1500 ms otherwise.
                long delayTime = AppConfig.isClassic() ? 500 : 1500;
                animationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.logEvent("splash_anima_finish");
                        AppUtil.logEvent("ad_can_show");
                        // If the form has not loaded yet, the splash hides anyway;
                        // onConsentFormLoaded then sees animaPlaying false and shows the form
                        // itself.
                        if (needConsentForm) {
                            if (consentFormReady && consentForm != null) {
                                consentForm.show();
                            }
                            hideView();
                        } else {
                            if (AppConfig.isClassic()) {
                                // On Android 6.0 and later, classic mode shows the ad only when
                                // checkAndRequestPermission returns true; otherwise the splash
                                // closes without an ad.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (SpeedTestUtils.checkAndRequestPermission(getActivity())) {
                                        adCheckAndShow();
                                    } else {
                                        hideView();
                                    }
                                } else {
                                    adCheckAndShow();
                                }
                            } else {
                                 adCheckAndShow();
                            }
                        }
                    }
                }, delayTime);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationView.playAnimation();

        AppUtil.logEvent("splash_anima_start");

        // The listener is attached before the ad can be shown, so failures and opens during
        // display reach nextStep and the countdown.
        listenNativeAd();

        animaPlaying = true;

        // Consent is asked only when the request location is in the EEA or unknown and no decision
        // is stored; otherwise the normal ad path runs at animation end.
        if (consentInformation.isRequestLocationInEeaOrUnknown() && consentInformation.getConsentStatus().equals(ConsentStatus.UNKNOWN)) {
            needConsentForm = true;
            requestConsentInfo();
        }
    }

    /**
     * Classic layout: clears root padding, makes the ad container fill the root and moves the skip
     * and cancel views to the standard top and end margins.
     */
    private void setLayoutParams() {
        RelativeLayout root = mainView.findViewById(R.id.root);
        root.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams adContainerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.setLayoutParams(adContainerLayoutParams);

        setLayoutParams(skipTextView);
        setLayoutParams(cancelImageView);
    }

    private void setLayoutParams(View view) {
        // Requires both views to sit directly in a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.activity_vertical_margin), (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
        view.setLayoutParams(layoutParams);
    }


    private ConsentForm consentForm;
    private ConsentInformation consentInformation;

    private void requestConsentInfo() {
        AppUtil.logEvent("privacy_info_update");
        //开发者的AdMob Publisher ID
        String[] publisherIds = {getString(R.string.publisherId)};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A stored decision is forwarded to AdManage, and only UNKNOWN builds the form. On
                // failure only a log is written, so needConsentForm stays true and the splash
                // closes at animation end with neither a form nor an ad.
                switch (consentStatus) {
                    case PERSONALIZED:
                        AdManage.getInstance().setStatus(ADStatus.PA);
                        break;
                    case NON_PERSONALIZED:
                        AdManage.getInstance().setStatus(1);
                        break;
                    case UNKNOWN:
                        showConsentform();
                        break;
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                LogUtil.d("Splash", "Fail To Update:" + errorDescription);
            }
        });
    }

    private void showConsentform() {
        // If the configured privacy URL is malformed, the stack trace is printed and null is
        // passed to the builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(OnlineConfig.getString("privacy_url"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentFormReady = true;
                        // 加载完成
                        if (!animaPlaying) {
                            mHandler.removeMessages(MESSAGE_COUNT_DOWN);
                            hideView();
                            consentForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        AppUtil.logEvent("privacy_show");
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Maps the user's choice to the AdManage ad status and logs one analytics
                        // event per choice.
                        switch (consentStatus) {
                            case UNKNOWN:
                                AdManage.getInstance().setStatus(ADStatus.UNKNOWN);
                                AppUtil.logEvent("privacy_click_unknown");
                                break;
                            case PERSONALIZED:
                                AdManage.getInstance().setStatus(ADStatus.PA);
                                AppUtil.logEvent("privacy_click_pa");
                                break;
                            case NON_PERSONALIZED:
                                AdManage.getInstance().setStatus(1);
                                AppUtil.logEvent("privacy_click_npa");
                                break;
                        }
                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // 加载失败
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        AppUtil.logEvent("privacy_show_request");
        // Loading is asynchronous: success arrives in onConsentFormLoaded, and onConsentFormError
        // does nothing, so a failed load never shows the form.
        consentForm.load();
    }

    @Override
    public void onDestroy() {
        // Releases the splash ad and drops all pending countdown ticks and the delayed classic ad
        // reveal, so nothing touches the views after destruction.
        String splashAdId = getSplashAdId();
        IBaseAd ad = AdManage.getInstance().getAD(splashAdId);
        if (ad != null) {
            ad.destroy();
        }
        mHandler.removeCallbacksAndMessages(null);
        delaySplashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_COUNT_DOWN:
                    skipTextView.setVisibility(View.VISIBLE);
                    skipTextView.bringToFront();

                    // Starting from 3, this shows 03, 02 and 01 one second apart, then 00 for 500
                    // ms; at -1 the next tick logs the auto-close and hides, about 3.5 s after the
                    // first tick.
                    if (countdown >= 0) {
                        skipTextView.setText(context.getString(R.string.skip_splash, String.format(Locale.US,"%02d", countdown)));
                        mHandler.sendEmptyMessageDelayed(MESSAGE_COUNT_DOWN, countdown > 0 ? 1000 : 500);
                        countdown--;
                    } else {
                        // analytics : ad_splash_autoclose
                        AppUtil.logEvent("ad_splash_autoclose");
                        hideView();
                    }
                    break;
            }
        }
    };

    /**
     * Registers callbacks only when AdManage already holds the splash ad; otherwise ad events are
     * not observed.
     */
    private void listenNativeAd() {
        String splashAdId = getSplashAdId();
        IBaseAd ad = AdManage.getInstance().getAD(splashAdId);
        if (ad != null) {
            ad.adEventListener(new ISplashAdEventListener() {
                @Override
                public void onAdReady() {
                }

                @Override
                public void onAdFailed() {
                    // A failed ad closes the splash through the same path as the skip button.
                    nextStep();
                }

                @Override
                public void onAdOpened() {
                    // Once the ad opens, the countdown stops and the skip text is swapped for the
                    // cancel button, so only cancel closes the splash from then on.
                    mHandler.removeMessages(MESSAGE_COUNT_DOWN);
                    skipTextView.setVisibility(View.INVISIBLE);
                    cancelImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdImpression() {
                }
            });
        }
    }

    /**
     * Shows the splash ad only when it reports ready; otherwise logs that it was not ready and
     * closes the splash.
     */
    private void adCheckAndShow() {
        if (checkNativeAdReady()) {
            showNativeAd();
        } else {
            AppUtil.logEvent("ad_splash_not_ready");
            AppUtil.logAdShowEvent(getSplashAdId(), false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
            hideView();
        }
    }

    private boolean checkNativeAdReady() {
        // Returns false for a detached fragment before any resource lookup is attempted.
        if (isAdded()) {
            String splashAdId = getSplashAdId();
            IBaseAd ad = AdManage.getInstance().getAD(splashAdId);
            if (ad != null) {
                return ad.isReady();
            } else {
                AppUtil.logAdShowEvent(splashAdId, false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
                return false;
            }
        }
        return false;
    }

    /**
     * Main-looper handler used only for the one-second delay before the classic ad container
     * appears; nextStep and onDestroy cancel it.
     */
    private Handler delaySplashHandler = new Handler(Looper.getMainLooper());
    private Runnable delaySplashRunnable;

    /**
     * Picks the ad unit id string resource for the current mode; without a context it returns an
     * empty string instead of calling getString.
     */
    private String getSplashAdId() {
        if (getContext() != null) {
            return getString(AppConfig.isClassic() ? R.string.splash_ad_unit_id : R.string.native_splash_ad_unit_id);
        }
        return "";
    }

    private void showNativeAd() {
        if (AppConfig.isClassic()) {
            // 跳过按钮先透明显示，1秒后再显示广告容器
            skipTextView.setVisibility(View.VISIBLE);
            skipTextView.setBackgroundColor(getResources().getColor(R.color.transparent_background));
            skipTextView.setText("");
            // After one second the skip button gets its translucent background, and
            // showAdContainer starts the countdown.
            delaySplashRunnable = () -> {
                skipTextView.setBackgroundResource(R.drawable.translucent_splash_skip_btn);
                showAdContainer();
            };
            delaySplashHandler.postDelayed(delaySplashRunnable, 1000);
        } else {
            showAdContainer();
        }
        String splashAdId = getSplashAdId();
        IBaseAd ad = AdManage.getInstance().getAD(splashAdId);
        if (ad != null) {
            // Only classic ISplashAd ads also receive the skip view, which the ad implementation
            // can use.
            if (AppConfig.isClassic() && ad instanceof ISplashAd) {
                ((ISplashAd) ad).show(adContainer, R.layout.ad_native_view_splash, skipTextView);
            } else {
                ad.show(adContainer, R.layout.ad_native_view_splash);
            }
        } else {
            AppUtil.logAdShowEvent(splashAdId, false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
        }
        if (adContainer.getTag() == null) {
            adContainer.setTag(0);
        }
    }

    private void showAdContainer() {
        // The first tick is sent with no delay, so the countdown text appears at once; the
        // animation is removed and the ad container shown.
        mHandler.sendEmptyMessage(MESSAGE_COUNT_DOWN);

        animationView.setVisibility(View.GONE);
        adContainer.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        // The hiding guard makes concurrent calls start only one 230 ms fade to transparent.
        if (mainView != null && !hiding) {
            hiding = true;
            mainView.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hiding = false;
                    animation.removeAllListeners();
                    // The host is told to hide and remove the splash only after the fade ends and
                    // only while a context was captured.
                    if (context != null) {
                        ((SpeedTestActivity) context).hideSplashLayout();
                        ((SpeedTestActivity) context).removeSplashFragment();
                    }
                }
            });
            mainView.animate().alpha(0f).setDuration(230);
            mainView.animate().start();
        }
    }

    /**
     * Makes the view visible again; with playAnima it pops in with scale 0 to 1 and alpha 0.7 to 1
     * over 300 ms, while translation returns to 0 from 100 to 300 ms.
     */
    public void showView(boolean playAnima) {
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
            if (playAnima) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(mainView, View.SCALE_X, 0f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(mainView, View.SCALE_Y, 0f, 1f);
                scaleX.setDuration(300);
                scaleY.setDuration(300);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(mainView, View.ALPHA, 0.7f, 1f);
                alpha.setDuration(300);
                ObjectAnimator xTransform = ObjectAnimator.ofFloat(mainView, View.TRANSLATION_X, mainView.getTranslationX(), 0f);
                ObjectAnimator yTransform = ObjectAnimator.ofFloat(mainView, View.TRANSLATION_Y, mainView.getTranslationY(), 0f);
                xTransform.setDuration(200);
                yTransform.setDuration(200);
                xTransform.setStartDelay(100);
                yTransform.setStartDelay(100);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY, alpha, xTransform, yTransform);
                animatorSet.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelImageView:
                // Cancel stops the countdown and hides directly; skip goes through nextStep, which
                // also cancels the pending classic reveal.
                mHandler.removeMessages(MESSAGE_COUNT_DOWN);
                hideView();
                break;
            case R.id.skipTextView:
                nextStep();
                break;
            default:
                break;
        }
    }

    private void nextStep() {
        // analytics : ad_splash_skip
        AppUtil.logEvent("ad_splash_skip");
        // Cancels the delayed classic reveal, so a skip during that second doesn't later show the
        // ad container or restart the countdown.
        if (delaySplashRunnable != null) {
            delaySplashHandler.removeCallbacks(delaySplashRunnable);
        }
        mHandler.removeMessages(MESSAGE_COUNT_DOWN);
        hideView();
    }
}
