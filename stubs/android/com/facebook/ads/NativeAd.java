// Stand-in for Facebook Audience Network's native ad (com.facebook.ads.NativeAd): the ad network is not rebuilt, so a request gets no fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd {
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
    }

    /** No ad network answers here: the ad stays unloaded. */
    public void loadAd() {
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public static class Rating {
        public double getValue() {
            return 0;
        }
    }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }
}
