/*
 * Orders records by upload speed only. Unlike the speed and latency comparators, it has no time
 * tie-break for equal values.
 */
package com.bravidor.speedtestmaster.sort;

import com.bravidor.speedtestmaster.db.Record;

public class UploadComparator extends RecordComparator  {
    private boolean ascending;

    public UploadComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Record o1, Record o2) {
        return ascending ? Long.compare(o1.getUploadSpeed(), o2.getUploadSpeed()) : Long.compare(o2.getUploadSpeed(), o1.getUploadSpeed());
    }
}
