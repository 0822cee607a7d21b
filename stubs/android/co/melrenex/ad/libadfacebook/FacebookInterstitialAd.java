// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.libadfacebook;

import co.melrenex.ad.base.StandInAd;

public class FacebookInterstitialAd extends StandInAd {
    public FacebookInterstitialAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }
}
