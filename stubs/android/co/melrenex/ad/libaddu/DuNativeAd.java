// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.libaddu;

import co.melrenex.ad.base.StandInAd;

public class DuNativeAd extends StandInAd {
    public DuNativeAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }
}
