// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.libgdt;

import co.melrenex.ad.base.StandInAd;

public class GdtSplashAd extends StandInAd {
    public GdtSplashAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }
}
