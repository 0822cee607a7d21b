package com.bravidor.speedtestmaster.base;

/**
 * Where a speed test was started from; getValue is the form passed to the service.
 */
public enum TestStartSourceType {
    HISTORY("history"),
    NOTIFICATION("notification"),
    OTHER("other");

    private final String value;

    TestStartSourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
