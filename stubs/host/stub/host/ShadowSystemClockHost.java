// Host stand-in: under Robolectric, SystemClock stands still between the looper's steps, so a
// span timed on another thread (the connectivity probe's response time) reads 0 ms. On a device
// elapsed real time always runs; here it runs with this machine's monotonic clock, and never
// falls behind the looper's clock when a test moves that ahead.
package stub.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSystemClockHost extends ShadowPausedSystemClock {

    private static long startNanos;
    private static long startMillis = -1;

    @Implementation
    protected static synchronized long elapsedRealtime() {
        long looperTime = ShadowPausedSystemClock.elapsedRealtime();
        if (startMillis < 0) {
            startMillis = looperTime;
            startNanos = System.nanoTime();
        }
        long now = startMillis + (System.nanoTime() - startNanos) / 1_000_000L;
        // A jump of the looper's clock (SystemClock.sleep advances it at once) moves the base, so
        // the clock keeps running from there instead of standing still until this one catches up.
        if (now < looperTime) {
            startMillis += looperTime - now;
            now = looperTime;
        }
        return now;
    }
}
