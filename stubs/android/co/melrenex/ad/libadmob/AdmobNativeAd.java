// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.libadmob;

import co.melrenex.ad.base.StandInAd;

public class AdmobNativeAd extends StandInAd {
    public AdmobNativeAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }
}
