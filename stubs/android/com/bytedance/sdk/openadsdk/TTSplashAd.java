// Stand-in for Pangle's TTSplashAd: only made when a test turns fill on; a plain "Ad" view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    private static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    private static final long COUNTDOWN_MS = 5000;

    private final View view;
    private AdInteractionListener listener;
    private boolean sdkCountdown = true;

    TTSplashAd(Context context) {
        view = TTAdNative.adView(context);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                // Posted: the app attaches the view before it sets the listener and the countdown.
                v.post(() -> {
                    if (listener != null) {
                        listener.onAdShow(v, INTERACTION_TYPE_LANDING_PAGE);
                    }
                });
                v.postDelayed(() -> {
                    if (sdkCountdown && listener != null) {
                        listener.onAdTimeOver();
                    }
                }, COUNTDOWN_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    /** The app runs its own countdown; the ad then never ends by time. */
    public void setNotAllowSdkCountdown() {
        sdkCountdown = false;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
