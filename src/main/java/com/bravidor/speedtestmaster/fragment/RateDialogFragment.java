/*
 * Shows a five-star rating dialog that pulses the fifth star, logs Firebase events and sends the
 * chosen rating either to the store rating flow or to the feedback screen. onCreate reads the
 * `fromHome` argument. onCreateView binds the five stars and the close button, posts the pulse
 * animation to run after layout, and logs the show event. When the dialog is opened from home, it
 * also saves the current success count and the current time in shared preferences. onClick turns a
 * star's view id into a 1–5 rating and passes it to onStarSelected, which compares it with a
 * threshold from online config. hide stops the animation and dismisses the dialog. The analytics
 * instance and bundle are created in onCreateView, and onClick relies on them being set.
 */
package com.bravidor.speedtestmaster.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.FeedbackActivity;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.StatelessDialogFragment;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class RateDialogFragment extends StatelessDialogFragment implements View.OnClickListener {
    /**
     * Index 0..4 holds stars 1..5; index 4 is the one that pulses.
     */
    private ImageView starViews[] = new ImageView[5];
    private ImageButton closeBtn;
    /**
     * Holds -1 for any click that is not on a star, otherwise 1..5.
     */
    private int selectStar;
    private boolean fromHome;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an argument Bundle, because getArguments() is dereferenced directly; a missing
        // key reads as false, which logs the page as TabSettings.
        fromHome = getArguments().getBoolean("fromHome");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout's own shape is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = inflater.inflate(R.layout.home_rate_frame_layout, container, false);
        starViews[0] = root.findViewById(R.id.vStar1);
        starViews[1] = root.findViewById(R.id.vStar2);
        starViews[2] = root.findViewById(R.id.vStar3);
        starViews[3] = root.findViewById(R.id.vStar4);
        starViews[4] = root.findViewById(R.id.vStar5);
        for (int i = 0; i < 5; i++) {
            starViews[i].setOnClickListener(this);
        }
        closeBtn = root.findViewById(R.id.ivClose);
        closeBtn.setOnClickListener(this);
        // Posting delays the animation until the view is in the layout; any Throwable is only
        // printed, so a failed animation does not break the dialog.
        root.post(new Runnable() {
            @Override
            public void run() {
                try {
                    showStar5Anim();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mbundle = new Bundle();
        if(fromHome){
            mbundle.putString("Page","TabMain");
            // Saves, at display time, the current value of `test_succeed_back_home_count` as the
            // count at which the rating prompt was last shown.
            SharedPreferenceUtil.saveIntParam(getContext(), "last_show_rate_count", SharedPreferenceUtil.getIntParam(getContext(), "test_succeed_back_home_count", 0));
            // Seconds since the epoch, cast to int so the value fits the int preference.
            SharedPreferenceUtil.saveIntParam(getContext(), "last_show_rate_time", (int) (System.currentTimeMillis() / 1000));
        }else{
            mbundle.putString("Page","TabSettings");
        }
        mFirebaseAnalytics.logEvent("RateView_show", mbundle);
        return root;
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle mbundle ;

    @Override
    public void onClick(View v) {
        // Reset on each click, so a close click cannot reuse the star from an earlier click.
        selectStar = -1;
        switch (v.getId()) {
            case R.id.vStar1:
                selectStar = 1;
                break;
            case R.id.vStar2:
                selectStar = 2;
                break;
            case R.id.vStar3:
                selectStar = 3;
                break;
            case R.id.vStar4:
                selectStar = 4;
                break;
            case R.id.vStar5:
                selectStar = 5;
                break;
            // A close click leaves selectStar at -1, so no rating event or rating action follows.
            case R.id.ivClose:
                mFirebaseAnalytics.logEvent("RateView_close", mbundle);
                hide();
                break;
        }
        if (selectStar > 0) {
            if (mbundle != null) {
                mbundle.putInt("star", selectStar);
            }
            mFirebaseAnalytics.logEvent("RateView_click", mbundle);
            onStarSelected(selectStar);
        }
    }

    private void hide() {
        // The set repeats forever, so it must be cancelled before dismissing or it would keep
        // running.
        if (star5AnimSet != null) {
            star5AnimSet.cancel();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Built once and reused: later calls to showStar5Anim only restart it.
     */
    AnimatorSet star5AnimSet;
    Animation expandAnim;
    Animation collapseAnim;

    private void showStar5Anim() {
        if (star5AnimSet != null) {
            star5AnimSet.start();
            return;
        }
        final ImageView animView = starViews[4];
        // Scale goes 1 → 1.2 over 800 ms and then back (REVERSE, INFINITE), so one full pulse
        // takes 1600 ms.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(animView, "scaleX", 1f, 1.2f).setDuration(800);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(animView, "scaleY", 1f, 1.2f).setDuration(800);
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        anim2.setRepeatMode(ValueAnimator.REVERSE);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if(animatedValue instanceof Float){
                    Drawable unselect = getDrawableFromLayerDrawable(animView.getDrawable(), R.id.unselectedStar);
                    Drawable select = getDrawableFromLayerDrawable(animView.getDrawable(), R.id.selectedStar);
                    // map the 1.0..1.2 scale to 0..1 to cross-fade the two star layers
                    float progress = (((Float)animatedValue) - 1f) / 0.20000005f;
                    if (unselect != null) {
                        // Example: at scale 1.1 the progress is about 0.5, so the unselected layer
                        // gets (1-0.65)*255 ≈ 89 and the selected layer 0.65*255 ≈ 165. Above a
                        // progress of about 0.77, the raw values leave 0..255 and go through
                        // getValidValue with those bounds.
                        int alpha = (int) ((1 - progress * 1.3f) * 255);
                        unselect.setAlpha(SpeedTestUtils.getValidValue(0, 255, alpha));
                    }
                    if (select != null) {
                        int alpha = (int) (progress * 1.3f * 255);
                        select.setAlpha(SpeedTestUtils.getValidValue(0, 255, alpha));
                    }
                }
            }
        });
        star5AnimSet = new AnimatorSet();
        star5AnimSet.playTogether(anim1, anim2);
        star5AnimSet.start();
    }

    /**
     * Returns null when the drawable is not a LayerDrawable or has no layer with that id; the
     * animation listener checks for null before using it.
     */
    private Drawable getDrawableFromLayerDrawable(final Drawable drawable, final int layerId) {
        if (drawable instanceof LayerDrawable) {
            return ((LayerDrawable) drawable).findDrawableByLayerId(layerId);
        }
        return null;
    }

    /**
     * The threshold is rateStarFilter capped at 5. With a filter of 4, ratings 4–5 call rateUs and
     * 1–3 open feedback; with a filter of 9, only 5 stars rate; with a filter of 0 or less, every
     * star rates.
     */
    private void onStarSelected(int star) {
        boolean isRate = false;
        String ratePolicyConfig = OnlineConfig.getString("rate_policy_config");
        int ratePolicy = SpeedTestApplication.getInstance().getRatePolicy(ratePolicyConfig).getRateStarFilter();
        if (star >= Math.min(ratePolicy, 5)) {
            isRate = true;
        }
        if(isRate) {
            SpeedTestUtils.rateUs(getActivity());
        }else {
            // A low rating still stores `has_rated` as true before feedback opens.
            SharedPreferenceUtil.saveBooleanParam(getContext(), "has_rated", true);
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        }
        // Both branches end by stopping the pulse and closing the dialog.
        hide();
    }
}
