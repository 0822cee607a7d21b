// Stand-in for the mediation platform module's ad (its SDK is not rebuilt): see StandInAd.
package co.melrenex.ad.libadmob;

import co.melrenex.ad.base.StandInAd;

import java.util.ArrayList;
import java.util.List;

public class AdmobNativeInterstitialAd extends StandInAd {
    private final List<String> placementIds = new ArrayList<>();

    public AdmobNativeInterstitialAd(String appId, String unitId, int index) {
        super(appId, unitId, index);
    }

    public List<String> getPlacementIds() {
        return placementIds;
    }
}
