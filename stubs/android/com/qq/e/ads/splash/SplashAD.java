// Stand-in for the GDT ad SDK's splash ad (com.qq.e.ads.splash.SplashAD): loads and shows at once
// in the container; no fill unless a test turned fill on. A shown ad counts down 5 s in ticks,
// then is dismissed; a tap on it is a click.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class SplashAD {
    private static final long COUNTDOWN_MS = 5000;
    private static final long TICK_MS = 1000;

    public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this(activity, container, appId, posId, listener, fetchDelay);
    }

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        if (!StandIn.isTestFill()) {
            StandIn.post(() -> listener.onNoAD(AdError.NO_FILL));
            return;
        }
        View ad = StandIn.adView(activity);
        ad.setOnClickListener(v -> listener.onADClicked());
        StandIn.post(() -> {
            container.removeAllViews();
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            tick(ad, listener, COUNTDOWN_MS);
        });
    }

    private static void tick(View ad, SplashADListener listener, long left) {
        if (left <= 0) {
            listener.onADDismissed();
            return;
        }
        listener.onADTick(left);
        ad.postDelayed(() -> tick(ad, listener, left - TICK_MS), TICK_MS);
    }
}
