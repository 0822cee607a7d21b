package com.bravidor.speedtestmaster.report;

public enum ValidType {
    /**
     * not used in the test
     */
    UNUSED(0),
    /**
     * request succeeded
     */
    SUCCEED(1),
    /**
     * request failed
     */
    FAILED(2);

    private int value;

    ValidType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
