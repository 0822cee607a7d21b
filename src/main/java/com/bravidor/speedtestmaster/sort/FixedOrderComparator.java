package com.bravidor.speedtestmaster.sort;

import com.bravidor.speedtestmaster.db.Record;

/**
 * Groups records by the network they were measured on, in name order, newest first within a
 * network. The order is fixed: tapping the column again does not reverse it.
 */
public class FixedOrderComparator extends RecordComparator {

    @Override
    public int compare(Record o1, Record o2) {
        String name1 = o1.getNetTypeName() == null ? "" : o1.getNetTypeName();
        String name2 = o2.getNetTypeName() == null ? "" : o2.getNetTypeName();
        int byName = name1.compareToIgnoreCase(name2);
        if (byName != 0) {
            return byName;
        }
        return Long.compare(o2.getTime().getTime(), o1.getTime().getTime());
    }
}
