package com.bravidor.speedtestmaster.vo;

/**
 * The user's data plan, kept in preferences under "traffic_setting": the monthly limit, the day of
 * the month it renews, the alarm level and the last correction of the remaining data.
 */
public class TrafficVO {
    private long datePlanLimit;
    private int renewDate;
    /**
     * Percent of the plan at which to warn; -1 when the alarm is off.
     */
    private double trafficAlarm = -1;
    private long correctRemainingBytes;
    private long correctDate;

    public long getDatePlanLimit() {
        return datePlanLimit;
    }

    public void setDatePlanLimit(long datePlanLimit) {
        this.datePlanLimit = datePlanLimit;
    }

    public int getRenewDate() {
        return renewDate;
    }

    public void setRenewDate(int renewDate) {
        this.renewDate = renewDate;
    }

    public double getTrafficAlarm() {
        return trafficAlarm;
    }

    public void setTrafficAlarm(double trafficAlarm) {
        this.trafficAlarm = trafficAlarm;
    }

    public void setCorrectRemainingBytes(long correctRemainingBytes) {
        this.correctRemainingBytes = correctRemainingBytes;
    }

    public void setCorrectDate(long correctDate) {
        this.correctDate = correctDate;
    }
}
