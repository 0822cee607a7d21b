// Stand-in for Pangle's TTAdNative: every load answers "no fill" on the main thread unless a test set TTAdSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private static final String TAG = "TTAdNative";
    static final int ERROR_NO_FILL = 20001;
    static final String MESSAGE_NO_FILL = "no fill";

    private final Context context;
    private final boolean debug;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    /**
     * No network request is made: fill is fixed by TTAdSdk's test flag before posting, and the
     * listener is called in a later main-thread task even when loading from the main thread.
     */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        boolean fill = request("native express", slot);
        mainHandler.post(() -> {
            if (!fill) {
                listener.onError(ERROR_NO_FILL, MESSAGE_NO_FILL);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /**
     * onTimeout is never called here; an unfilled request answers onError instead.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        boolean fill = request("splash", slot);
        mainHandler.post(() -> {
            if (fill) {
                listener.onSplashAdLoad(new TTSplashAd(context));
            } else {
                listener.onError(ERROR_NO_FILL, MESSAGE_NO_FILL);
            }
        });
    }

    /**
     * A filled load reports the ad and then cached in one task; there is no video to fetch.
     */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        boolean fill = request("reward video", slot);
        mainHandler.post(() -> {
            if (fill) {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            } else {
                listener.onError(ERROR_NO_FILL, MESSAGE_NO_FILL);
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        boolean fill = request("full-screen video", slot);
        mainHandler.post(() -> {
            if (fill) {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            } else {
                listener.onError(ERROR_NO_FILL, MESSAGE_NO_FILL);
            }
        });
    }

    private boolean request(String kind, AdSlot slot) {
        boolean fill = TTAdSdk.isTestFill();
        if (debug) {
            Log.d(TAG, "load " + kind + " ad, code id " + slot.codeId + ": " + (fill ? "test fill" : MESSAGE_NO_FILL));
        }
        return fill;
    }

    /** The view a stand-in ad shows: a grey box saying "Ad". */
    static TextView adView(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }
}
