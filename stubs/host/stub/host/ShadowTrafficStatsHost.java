// Host stand-in: under Robolectric, android.net.TrafficStats reads this machine's real interface
// counters from /proc/net/dev, so speeds computed from them reflect the bytes really moved.
package stub.host;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@Implements(TrafficStats.class)
public class ShadowTrafficStatsHost {

    private static final int RX_BYTES = 1;
    private static final int TX_BYTES = 9;

    @Implementation
    protected static long getTotalRxBytes() {
        return read(null, RX_BYTES);
    }

    @Implementation
    protected static long getTotalTxBytes() {
        return read(null, TX_BYTES);
    }

    @Implementation
    protected static long getRxBytes(String iface) {
        return read(iface, RX_BYTES);
    }

    @Implementation
    protected static long getTxBytes(String iface) {
        return read(iface, TX_BYTES);
    }

    /**
     * The column of one interface, or the sum over all interfaces when iface is null; -1
     * (TrafficStats.UNSUPPORTED) when the interface or the file is missing.
     */
    private static long read(String iface, int column) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get("/proc/net/dev"));
        } catch (IOException e) {
            return TrafficStats.UNSUPPORTED;
        }
        long total = 0;
        boolean found = false;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            if (iface != null && !iface.equals(name)) {
                continue;
            }
            String[] fields = line.substring(colon + 1).trim().split("\\s+");
            total += Long.parseLong(fields[column - 1]);
            found = true;
        }
        return found ? total : TrafficStats.UNSUPPORTED;
    }
}
