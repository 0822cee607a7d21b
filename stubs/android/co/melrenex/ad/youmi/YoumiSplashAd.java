// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.youmi;

import co.melrenex.ad.base.StandInAd;

public class YoumiSplashAd extends StandInAd {
    public YoumiSplashAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }
}
