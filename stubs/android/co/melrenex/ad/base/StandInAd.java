// Stand-in for the ads of the mediation's platform modules (AdMob, Facebook, GDT, Du, CloudMobi,
// Youmi), whose SDKs are not rebuilt: no fill unless a test's own call turns fill on; a filled ad
// shows a plain "Ad" view in the container it is given.
package co.melrenex.ad.base;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import co.melrenex.ad.base.interfaces.InterstitialAd;
import co.melrenex.ad.base.interfaces.NativeAd;
import co.melrenex.ad.base.interfaces.NativeInterstitialAd;
import co.melrenex.ad.base.interfaces.SplashAd;

public class StandInAd implements SplashAd, InterstitialAd, NativeAd, NativeInterstitialAd {
    private static volatile boolean testFill = false;
    private final boolean loaded;

    public StandInAd(String appId, String unitId, int index) {
        loaded = testFill;
        Log.d("StandInAd", getClass().getSimpleName() + " " + unitId + ": " + (loaded ? "test fill" : "no fill"));
    }

    /** Test hook: when true, ads built afterwards are filled. Off by default. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean show(ViewGroup container) {
        if (!loaded || container == null) {
            return false;
        }
        TextView view = new TextView(container.getContext());
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
