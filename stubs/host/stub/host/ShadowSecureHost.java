// Host stand-in: under Robolectric, Settings.Secure.ANDROID_ID is unset; a device always has one,
// so this gives the host a 64-bit hex id, fixed for the run.
package stub.host;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.security.SecureRandom;

@Implements(Settings.Secure.class)
public class ShadowSecureHost extends ShadowSettings.ShadowSecure {

    private static final String ANDROID_ID = String.format("%016x", new SecureRandom().nextLong());

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }
}
