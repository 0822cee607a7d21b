// Host stand-in: a device creates the content providers its manifest declares when the process
// starts, before Application.onCreate; Robolectric creates none unless asked, so this does it.
// FileProvider is left to its first use: it caches its paths per process, and the runs of one JVM
// each have their own files directory.
package stub.host;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class ShadowInstrumentationHost extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application application) throws Exception {
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Class<? extends ContentProvider> type = Class.forName(provider.name).asSubclass(ContentProvider.class);
            if (!FileProvider.class.isAssignableFrom(type)) {
                ContentProvider instance = type.getDeclaredConstructor().newInstance();
                instance.attachInfo(application, provider);
                for (String authority : provider.authority.split(";")) {
                    ShadowContentResolver.registerProviderInternal(authority, instance);
                }
            }
        }
        application.onCreate();
    }
}
