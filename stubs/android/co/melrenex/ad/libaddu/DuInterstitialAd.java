// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.libaddu;

import co.melrenex.ad.base.StandInAd;

public class DuInterstitialAd extends StandInAd {
    public DuInterstitialAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }
}
