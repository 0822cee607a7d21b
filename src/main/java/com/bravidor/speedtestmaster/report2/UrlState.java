/*
 * Status of a test URL, with integer codes sent in reports.
 */
package com.bravidor.speedtestmaster.report2;

public enum UrlState {

    UNUSED(0), SUCCEED(1), FAILED(2);

    private int value;

    UrlState(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
