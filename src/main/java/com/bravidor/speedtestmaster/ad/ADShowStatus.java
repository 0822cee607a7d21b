/*
 * Lists the outcomes recorded with each ad show attempt. getValue yields the integer code passed
 * to AppUtil.logAdShowEvent.
 */
package com.bravidor.speedtestmaster.ad;

public enum ADShowStatus {
    SUCCESS(0),
    LOAD_NOT_COMPLETED(1),
    LOAD_FAILED(2),
    FREQUENCY_LIMIT(3),
    CACHE_EXPIRED(4),
    SHOW_RATE_BOX(5);

    private int value;

    private ADShowStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
