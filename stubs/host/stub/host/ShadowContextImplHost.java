// Host stand-in: under Robolectric, binding to one of the app's own services creates that service
// (once, as a device would while it stays bound) and hands its binder to the connection; it is
// destroyed when its last client unbinds. Each test's new Application is a new process: services
// of the previous one are destroyed. The network statistics service, which Robolectric does not
// publish, is the one ShadowNetworkStatsManagerHost answers for. Wi-Fi is the device's: every
// context gets the application's WifiManager (Robolectric keeps one, with its own scan results
// and connection, per context).
package stub.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowContextImplHost extends ShadowContextImpl {

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final Map<ServiceConnection, String> CLIENTS = new HashMap<>();
    private static Application process;

    @RealObject
    private Context realContext;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Application application = RuntimeEnvironment.getApplication();
        if (application != process) {
            SERVICES.values().forEach(ServiceController::destroy);
            SERVICES.clear();
            CLIENTS.clear();
            process = application;
        }
        ComponentName component = intent.getComponent();
        if (component != null && application.getPackageName().equals(component.getPackageName())) {
            ServiceController<? extends Service> service = SERVICES.get(component.getClassName());
            if (service == null) {
                service = create(component.getClassName(), intent);
                SERVICES.put(component.getClassName(), service);
            }
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                    intent, component, service.get().onBind(intent));
            CLIENTS.put(connection, component.getClassName());
        }
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (Context.NETWORK_STATS_SERVICE.equals(name)) {
            return ShadowNetworkStatsManagerHost.manager(RuntimeEnvironment.getApplication());
        }
        Application application = RuntimeEnvironment.getApplication();
        if (Context.WIFI_SERVICE.equals(name) && application != null && application.getBaseContext() != realContext) {
            return application.getSystemService(name);
        }
        return super.getSystemService(name);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        super.unbindService(connection);
        String service = CLIENTS.remove(connection);
        if (service != null && !CLIENTS.containsValue(service)) {
            SERVICES.remove(service).destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> create(String className, Intent intent) {
        try {
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(className);
            return Robolectric.buildService(serviceClass, intent).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
