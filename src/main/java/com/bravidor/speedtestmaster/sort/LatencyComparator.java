/*
 * Orders records by latency in the chosen direction; records with equal latency fall back to
 * newest first whichever direction is chosen.
 */
package com.bravidor.speedtestmaster.sort;

import com.bravidor.speedtestmaster.db.Record;

public class LatencyComparator extends RecordComparator {

    private boolean ascending;

    public LatencyComparator(boolean ascending) {
        this.ascending = ascending;
    }


    @Override
    public int compare(Record o1, Record o2) {
        if (o1.getLatency().intValue() == o2.getLatency().intValue()) {
            return Long.compare(o2.getTime().getTime(), o1.getTime().getTime());
        } else {
            if (ascending) {
                // Subtracting the unboxed latencies gives the sign of the order: ascending 20 ms
                // against 35 ms returns -15, so 20 comes first.
                return o1.getLatency() - o2.getLatency();
            } else {
                return o2.getLatency() - o1.getLatency();
            }
        }
    }
}
