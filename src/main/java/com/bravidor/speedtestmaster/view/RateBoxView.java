/*
 * A rating prompt that inflates five star icons and a close button into this FrameLayout, logs
 * shows, star taps and closes to Firebase Analytics through one shared Bundle, and forwards the
 * chosen star number to an OnStarClickListener. show() makes the box visible, tags the Bundle with
 * the calling page and may record in shared preferences when the box was shown; it then starts an
 * endless pulse on the fifth star that cross-fades two layers of its drawable. hide() cancels that
 * pulse and plays a collapse animation before setting the view to GONE, and the hiding flag makes
 * repeated hide() calls do nothing until show() runs again.
 */
package com.bravidor.speedtestmaster.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class RateBoxView extends FrameLayout implements View.OnClickListener {

    /**
     * Both animations are loaded once in initViews and reused on every show and hide; each call
     * sets a new listener on them.
     */
    Animation expandAnim, collapseAnim;
    /**
     * Built lazily on the first pulse, then only restarted.
     */
    AnimatorSet star5AnimSet;

    private ImageView[] starViews = new ImageView[5];
    /**
     * Holds 1 to 5 for a star tap, or -1 for any other click.
     */
    private int selectStar;
    private ImageButton closeBtn;

    /**
     * Set by hide() and cleared by show().
     */
    private boolean hiding = false;
    /**
     * The first show() skips the expand animation and starts the pulse at once.
     */
    private boolean firstShow = true;

    private OnStarClickListener onStarClickListener;

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    public interface OnStarClickListener {
        void onStarClicked(int number);
    }


    @Override
    public void onClick(View v) {
        // The reset keeps a close tap from also being logged as a star click.
        selectStar = -1;
        int viewId = v.getId();
        if (viewId == R.id.vStar1) {
            selectStar = 1;

        } else if (viewId == R.id.vStar2) {
            selectStar = 2;

        } else if (viewId == R.id.vStar3) {
            selectStar = 3;

        } else if (viewId == R.id.vStar4) {
            selectStar = 4;

        } else if (viewId == R.id.vStar5) {
            selectStar = 5;

        } else if (viewId == R.id.ivClose) {
            // This event carries whatever the Bundle holds since the last show(), including a star
            // put there by an earlier tap.
            mFirebaseAnalytics.logEvent("RateView_close", mbundle);
            hide();

        }

        if (selectStar > 0) {
            if (mbundle != null) {
                // The star key stays in the Bundle until the next show() clears it.
                mbundle.putInt("star", selectStar);
            }
            mFirebaseAnalytics.logEvent("RateView_click", mbundle);

            if (onStarClickListener != null) {
                onStarClickListener.onStarClicked(selectStar);
            }
        }

    }


    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle mbundle;


    public RateBoxView(@NonNull Context context) {
        this(context, null);
    }

    public RateBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mbundle = new Bundle();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());

        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout's views as children, so the findViewById
        // calls below can reach them.
        inflate(context, R.layout.home_rate_frame_layout, this);

        starViews[0] = findViewById(R.id.vStar1);
        starViews[1] = findViewById(R.id.vStar2);
        starViews[2] = findViewById(R.id.vStar3);
        starViews[3] = findViewById(R.id.vStar4);
        starViews[4] = findViewById(R.id.vStar5);

        for (int i = 0; i < 5; i++) {
            starViews[i].setOnClickListener(this);
        }
        closeBtn = findViewById(R.id.ivClose);
        closeBtn.setOnClickListener(this);

        expandAnim = AnimationUtils.loadAnimation(context, R.anim.popup_anim);
        collapseAnim = AnimationUtils.loadAnimation(context, R.anim.collapse_anim);
        firstShow = true;
    }

    /**
     * @param shouldMarkAsShowInLastTime 是否应该标记弹框出来的时间
     */
    public void show(boolean shouldMarkAsShowInLastTime) {
        hiding = false;
        if (firstShow) {
            firstShow = false;
            setVisibility(View.VISIBLE);
            // Posting queues the pulse on the UI thread so it starts after the current call
            // returns.
            post(new Runnable() {
                @Override
                public void run() {
                    showStar5Anim();
                }
            });
        } else {
            setVisibility(View.VISIBLE);
            startAnimation(expandAnim);
            // Later shows start the pulse only after the expand animation ends, so scaling and
            // expanding do not overlap.
            expandAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // When not shown for the first time, the star pulse starts only once the
                    // expand animation ends.
                    setVisibility(View.VISIBLE);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showStar5Anim();
                        }
                    });


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // Clearing drops the Page and star values of the previous show before the new Page tag is
        // added.
        if (mbundle != null) {
            mbundle.clear();
        }
        if (shouldMarkAsShowInLastTime) {
            if (mbundle != null) {
                mbundle.putString("Page", "TabMain");
            }
            // The current count of test_succeed_back_home_count is copied into
            // last_show_rate_count, alongside the show time.
            int testSucceedBackHomeCount = SharedPreferenceUtil.getIntParam(getContext(), "test_succeed_back_home_count", 0);
            SharedPreferenceUtil.saveIntParam(getContext(), "last_show_rate_count", testSucceedBackHomeCount);
            // Seconds since the epoch, cast to int.
            int currentTimes = (int) (System.currentTimeMillis() / 1000);
            SharedPreferenceUtil.saveIntParam(getContext(), "last_show_rate_time", currentTimes);
        } else {
            if (mbundle != null) {
                mbundle.putString("Page", "TabSettings");
            }
        }
        mFirebaseAnalytics.logEvent("RateView_show", mbundle);
    }

    public void hide() {
        if (!hiding) {
            hiding = true;

            // The pulse repeats forever, so it has to be cancelled here or it would keep running
            // on the hidden star.
            if (star5AnimSet != null) {
                star5AnimSet.cancel();
            }
            // Clearing first drops an expand animation that may still be running, so the collapse
            // starts from the current state.
            clearAnimation();
            startAnimation(collapseAnim);
            collapseAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE, not INVISIBLE, so the box stops taking layout space once collapsed.
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Builds the animator set the first time and restarts the same set on later calls.
     */
    private void showStar5Anim() {
        if (star5AnimSet != null) {
            star5AnimSet.start();
        } else {
            final ImageView star5Iv = starViews[4];
            ObjectAnimator xIn = ObjectAnimator.ofFloat(star5Iv, View.SCALE_X.getName(), 1f, 1.2f).setDuration(800);
            ObjectAnimator yIn = ObjectAnimator.ofFloat(star5Iv, View.SCALE_Y.getName(), 1f, 1.2f).setDuration(800);
            // REVERSE with INFINITE repeats makes the star grow to 1.2 and shrink back to 1 every
            // 800 ms each way.
            xIn.setRepeatMode(ValueAnimator.REVERSE);
            yIn.setRepeatMode(ValueAnimator.REVERSE);
            xIn.setRepeatCount(ValueAnimator.INFINITE);
            yIn.setRepeatCount(ValueAnimator.INFINITE);

            // Only the X animator drives the fade; both animators share the same values and
            // duration, so one listener covers both.
            xIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value instanceof Float) {
                        // Maps the scale from 1 to 1.2 onto 0 to 1; a scale of 1.1 gives t = 0.5.
                        float t = ((float) value - 1f) / (1.2f - 1f);
                        Drawable unbackDrawable = getDrawableFromLayerDrawable(star5Iv.getDrawable(), R.id.unselectedStar);
                        Drawable selectedDrawable = getDrawableFromLayerDrawable(star5Iv.getDrawable(), R.id.selectedStar);
                        if (unbackDrawable != null) {
                            // At t = 0.5 this is 89; the 1.3 factor brings it to zero at about t =
                            // 0.77, and at t = 1 it is -76 before getValidValue gets the 0 and 255
                            // bounds.
                            int alpha = (int) (255 * (1 - 1.3f * t));
                            alpha = SpeedTestUtils.getValidValue(0, 255, alpha);
                            unbackDrawable.setAlpha(alpha);
                        }
                        if (selectedDrawable != null) {
                            // Rises at the same rate: 165 at t = 0.5 and 331 at t = 1 before
                            // getValidValue.
                            int alpha = (int) (t * 1.3f * 255);
                            alpha = SpeedTestUtils.getValidValue(0, 255, alpha);
                            selectedDrawable.setAlpha(alpha);
                        }
                    }
                }
            });
            star5AnimSet = new AnimatorSet();
            star5AnimSet.playTogether(xIn, yIn);
            star5AnimSet.start();
        }
    }

    /**
     * Gives null unless the drawable is a LayerDrawable; findDrawableByLayerId also gives null
     * when no layer has that id.
     */
    private Drawable getDrawableFromLayerDrawable(Drawable backDrawable, int id) {
        Drawable ret = null;
        if (backDrawable instanceof LayerDrawable) {
            ret = ((LayerDrawable) backDrawable).findDrawableByLayerId(id);
        }
        return ret;
    }

}
