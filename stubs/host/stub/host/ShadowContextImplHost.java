// Host stand-in: under Robolectric, binding to one of the app's own services creates that service
// (once, as a device would while it stays bound) and hands its binder to the connection.
package stub.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowContextImplHost extends ShadowContextImpl {

    private static final Map<String, IBinder> BINDERS = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = intent.getComponent();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        if (component != null && packageName.equals(component.getPackageName())) {
            IBinder binder = BINDERS.get(component.getClassName());
            if (binder == null) {
                binder = create(component.getClassName(), intent);
                BINDERS.put(component.getClassName(), binder);
            }
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
        return super.bindService(intent, connection, flags);
    }

    @SuppressWarnings("unchecked")
    private static IBinder create(String className, Intent intent) {
        try {
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(className);
            Service service = Robolectric.buildService(serviceClass, intent).create().get();
            return service.onBind(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
