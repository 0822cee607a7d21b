// Host stand-in: on a device the framework's clock is the wall clock. Robolectric's paused clock
// starts near the epoch, so framework code (DateUtils.isToday, ...) would judge times that the app
// takes from java.util.Date or Calendar against 1970. When the Application is created, the clock is
// moved to this machine's time; it then runs on from there as before.
package stub.host;

import android.app.Application;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.util.Date;

@Implements(Application.class)
public class ShadowApplicationHost extends ShadowApplication {

    @Implementation
    protected void onCreate() {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
    }
}
