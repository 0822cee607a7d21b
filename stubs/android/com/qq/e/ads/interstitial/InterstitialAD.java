// Stand-in for the GDT ad SDK's interstitial (com.qq.e.ads.interstitial.InterstitialAD): no fill
// unless a test turned fill on; a filled ad "shows" at once (opened, seen) and is closed.
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;
    private boolean loaded;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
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
        AbstractInterstitialADListener current = listener;
        StandIn.post(() -> {
            current.onADOpened();
            current.onADExposure();
            current.onADClosed();
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
