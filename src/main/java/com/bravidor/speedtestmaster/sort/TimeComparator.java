/*
 * Orders records by test time in milliseconds: ascending puts the oldest first, descending the
 * newest first. There is no secondary key.
 */
package com.bravidor.speedtestmaster.sort;

import com.bravidor.speedtestmaster.db.Record;

public class TimeComparator extends RecordComparator {

    private boolean ascending;

    public TimeComparator(boolean ascending) {
        this.ascending = ascending;
    }


    @Override
    public int compare(Record o1, Record o2) {
        if (ascending) {
            return Long.compare(o1.getTime().getTime(), o2.getTime().getTime());
        }
        return Long.compare(o2.getTime().getTime(), o1.getTime().getTime());
    }
}
