// Host stand-in: a Wi-Fi radio's signal is never still. Robolectric's WifiInfo reports the RSSI it
// was given; here a connected network's reading drifts within 3 dBm of it over the seconds of the
// run, as a device's readings do.
package stub.host;

import android.net.wifi.WifiInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@Implements(WifiInfo.class)
public class ShadowWifiInfoHost extends ShadowWifiInfo {

    @RealObject
    private WifiInfo info;

    @Implementation
    protected int getRssi() {
        int rssi = ReflectionHelpers.getField(info, "mRssi");
        if (rssi <= WifiInfo.INVALID_RSSI || rssi >= 0) {
            return rssi;
        }
        return rssi + (int) Math.round(3 * Math.sin(System.currentTimeMillis() / 1000.0));
    }
}
