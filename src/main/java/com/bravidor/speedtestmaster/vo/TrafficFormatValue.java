package com.bravidor.speedtestmaster.vo;

/**
 * A byte count scaled to a readable unit, e.g. 1.5 and "MB".
 */
public class TrafficFormatValue {
    private double value;
    private String unit;

    public TrafficFormatValue(double value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public double getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
