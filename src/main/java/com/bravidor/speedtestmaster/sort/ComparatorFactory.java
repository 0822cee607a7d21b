/*
 * Maps a numeric sort type to a record comparator. Type 2 sorts by download speed, 3 by latency, 4
 * by upload speed, and 5 gives FixedOrderComparator, which ignores the direction; any other value
 * sorts by time.
 */
package com.bravidor.speedtestmaster.sort;

public class ComparatorFactory {

    public static ComparatorFactory getInstance() {
        return FactoryHolder.instance;
    }

    public RecordComparator createComparator(int type, boolean ascending) {
        switch (type) {
            case 2:
                return new SpeedComparator(ascending);
            case 3:
                return new LatencyComparator(ascending);
            case 4:
                return new UploadComparator(ascending);
            case 5:
                return new FixedOrderComparator();
            default:
                return new TimeComparator(ascending);
        }
    }

    private static class FactoryHolder {

        /**
         * Created once, when getInstance first loads this holder class.
         */
        private static final ComparatorFactory instance = new ComparatorFactory();
    }
}
