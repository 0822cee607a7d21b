// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.libadcloudmobi;

import co.melrenex.ad.base.StandInAd;

public class CloudMobiSplashAd extends StandInAd {
    public CloudMobiSplashAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }
}
