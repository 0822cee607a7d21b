// Stand-in for the Youmi ad SDK's manager, which the code calls under its obfuscated name
// (cx.sd.wea.a_2): one per process, initialised with the app id and secret; loads nothing.
package cx.sd.wea;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private static a_2 instance;

    private a_2() {
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(String appId, String appSecret, boolean testMode) {
        Log.d("YoumiAd", "init app id " + appId + (testMode ? " (test mode)" : ""));
    }
}
