// Stand-in for the GDT ad SDK's unified interstitial (com.qq.e.ads.interstitial2.UnifiedInterstitialAD):
// no fill unless a test turned fill on; a filled ad "shows" at once (opened, seen) and is closed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class UnifiedInterstitialAD {
    private UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        boolean fill = StandIn.isTestFill();
        StandIn.post(() -> {
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onADReceive();
            } else {
                listener.onNoAD(AdError.NO_FILL);
            }
        });
    }

    public void show() {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        UnifiedInterstitialADListener current = listener;
        StandIn.post(() -> {
            current.onADOpened();
            current.onADExposure();
            current.onADClosed();
        });
    }

    public void close() {
        loaded = false;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
