package com.bravidor.speedtestmaster.vo;

import androidx.annotation.StringRes;

/**
 * One row of the ping result dialog: a title string resource, a value and an optional unit.
 */
public class Result {
    @StringRes
    private int titleResid;
    private String unit;
    private String result;

    public int getTitleResid() {
        return titleResid;
    }

    public void setTitleResid(@StringRes int titleResid) {
        this.titleResid = titleResid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
