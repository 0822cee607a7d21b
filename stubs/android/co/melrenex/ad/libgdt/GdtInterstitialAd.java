// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.libgdt;

import co.melrenex.ad.base.StandInAd;

public class GdtInterstitialAd extends StandInAd {
    public GdtInterstitialAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }
}
