/*
 * Orders records by download speed in the chosen direction; records with equal speeds fall back to
 * newest first, whichever direction is chosen.
 */
package com.bravidor.speedtestmaster.sort;

import com.bravidor.speedtestmaster.db.Record;

public class SpeedComparator extends RecordComparator {

    private boolean ascending;

    public SpeedComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Record o1, Record o2) {
        // equals compares the boxed speeds by value, where == on two Long objects could compare
        // identities.
        if (o1.getDownloadSpeed().equals(o2.getDownloadSpeed())) {
            return Long.compare(o2.getTime().getTime(), o1.getTime().getTime());
        } else {
            if (ascending) {
                return Long.compare(o1.getDownloadSpeed(), o2.getDownloadSpeed());
            }
            return Long.compare(o2.getDownloadSpeed(), o1.getDownloadSpeed());
        }
    }
}
