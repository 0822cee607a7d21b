// Stand-in for the GDT ad SDK's native ad loader (com.qq.e.ads.nativ.NativeAD): no fill unless a
// test turned fill on; a filled load delivers plain data ("Ad", no images, not an app).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the main thread after loadAD returns. With fill on, it delivers count entries of
 * fixed data whose onExposured and onClicked record nothing. It never calls onADStatusChanged or
 * onADError.
 */
public class NativeAD {
    private final NativeAdListener listener;

    public interface NativeAdListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeADDataRef> ads);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        boolean fill = StandIn.isTestFill();
        StandIn.post(() -> {
            if (!fill) {
                listener.onNoAD(AdError.NO_FILL);
                return;
            }
            List<NativeADDataRef> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new Data());
            }
            listener.onADLoaded(ads);
        });
    }

    private static final class Data implements NativeADDataRef {
        public String getTitle() { return "Ad"; }
        public String getDesc() { return ""; }
        public String getIconUrl() { return null; }
        public String getImgUrl() { return null; }
        public boolean isAPP() { return false; }
        public int getAPPStatus() { return 0; }
        public int getProgress() { return 0; }
        public void onExposured(View view) { }
        public void onClicked(View view) { }
    }
}
