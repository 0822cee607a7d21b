// Host stand-in: Robolectric publishes no network statistics service. Here NetworkStatsManager
// answers from this machine's real interface counters (/proc/net/dev, counted since boot): a time
// window gets the share of those bytes that falls in it. Cellular interfaces count as mobile, the
// other non-loopback ones as Wi-Fi. The app is the only one on this host, so it owns every byte.
package stub.host;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManagerHost {

    private static final String CELLULAR = "(rmnet|ccmni|wwan|ppp|pdp).*";

    /** The manager that Context.getSystemService(NETWORK_STATS_SERVICE) hands out. */
    static NetworkStatsManager manager(Context context) {
        return new NetworkStatsManager(context, null);
    }

    @Implementation
    protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long start, long end) {
        // The subscriberId is ignored here, while the platform uses it to choose which mobile
        // subscription's traffic is counted; every matching interface of this machine is summed
        // instead.
        return bucket(NetworkStats.Bucket.UID_ALL, networkType, start, end);
    }

    @Implementation
    protected NetworkStats querySummary(int networkType, String subscriberId, long start, long end) {
        NetworkStats stats = Shadow.newInstance(NetworkStats.class,
                new Class<?>[]{Context.class, NetworkTemplate.class, int.class, long.class, long.class, INetworkStatsService.class},
                new Object[]{RuntimeEnvironment.getApplication(), null, 0, start, end, null});
        Stats shadow = Shadow.extract(stats);
        shadow.bucket = bucket(RuntimeEnvironment.getApplication().getApplicationInfo().uid, networkType, start, end);
        return stats;
    }

    private static NetworkStats.Bucket bucket(int uid, int networkType, long start, long end) {
        long[] bytes = counters(networkType);
        long now = System.currentTimeMillis();
        long boot = now - uptimeMillis();
        // Only the part of the window between boot and now counts. With 10 h of uptime, a window
        // over the last 2 h gets 2/10 of the counters, and a window ending before boot gets 0. The
        // platform instead reports the traffic it recorded in that window.
        long overlap = Math.max(0, Math.min(end, now) - Math.max(start, boot));
        double share = now > boot ? (double) overlap / (now - boot) : 0;
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mUid", uid);
        ReflectionHelpers.setField(bucket, "mBeginTimeStamp", start);
        ReflectionHelpers.setField(bucket, "mEndTimeStamp", end);
        ReflectionHelpers.setField(bucket, "mRxBytes", Math.round(bytes[0] * share));
        ReflectionHelpers.setField(bucket, "mTxBytes", Math.round(bytes[1] * share));
        return bucket;
    }

    /** Received and sent bytes since boot over the interfaces of that network type. */
    private static long[] counters(int networkType) {
        long[] total = new long[2];
        for (String line : lines("/proc/net/dev")) {
            int colon = line.indexOf(':');
            String name = colon < 0 ? "" : line.substring(0, colon).trim();
            if (colon < 0 || name.equals("lo") || name.matches(CELLULAR) != (networkType == ConnectivityManager.TYPE_MOBILE)) {
                continue;
            }
            String[] fields = line.substring(colon + 1).trim().split("\\s+");
            total[0] += Long.parseLong(fields[0]);
            total[1] += Long.parseLong(fields[8]);
        }
        return total;
    }

    private static long uptimeMillis() {
        List<String> uptime = lines("/proc/uptime");
        return uptime.isEmpty() ? 0 : (long) (Double.parseDouble(uptime.get(0).split("\\s+")[0]) * 1000);
    }

    private static List<String> lines(String file) {
        try {
            return Files.readAllLines(Paths.get(file));
        } catch (IOException e) {
            return List.of();
        }
    }

    /** The per-app summary querySummary returns: one bucket, for the app. */
    @Implements(NetworkStats.class)
    public static class Stats {
        private NetworkStats.Bucket bucket;

        @Implementation
        protected void __constructor__(Context context, NetworkTemplate template, int flags, long start, long end,
                INetworkStatsService service) {
        }

        @Implementation
        protected boolean hasNextBucket() {
            return bucket != null;
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket next) {
            if (bucket == null) {
                return false;
            }
            for (String field : new String[]{"mUid", "mBeginTimeStamp", "mEndTimeStamp", "mRxBytes", "mTxBytes"}) {
                ReflectionHelpers.setField(next, field, ReflectionHelpers.getField(bucket, field));
            }
            bucket = null;
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
