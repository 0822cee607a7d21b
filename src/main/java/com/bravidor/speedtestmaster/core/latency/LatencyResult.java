/*
 * Value object carrying a latency in milliseconds, with jitter and loss rate as display-ready
 * strings, plus extra fields some engines fill. As a Parcelable it carries only latency, jitter
 * and loss rate. Every other field is at its default after unparcelling.
 */
package com.bravidor.speedtestmaster.core.latency;

import android.os.Parcel;
import android.os.Parcelable;

public class LatencyResult implements Parcelable {

    /**
     * Percentage text such as "33%", as formatted by PingTester; null when no host answered.
     */
    private String lossRate;

    /**
     * Lowest round-trip time; 0 until set, and LatencyController treats 0 or below as missing.
     */
    private int latency;

    /**
     * Spread between the slowest and fastest host, as a string: "15" for hosts at 35 and 20 ms.
     */
    private String jitter;
    /** Older engine (LatencySpeedTest): the best general host and the best game host; not parcelled. */
    private PingResult generalPingResult;
    private PingResult gamePingResult;
    /** The slowest of the repeated pings (core/LatencyTestWithUrlConnectionTask); not parcelled. */
    private int maxLatency;
    /** The mean of the repeated pings that answered (core/LatencyTestWithUrlConnectionTask); not parcelled. */
    private int averageLatency;

    public LatencyResult() {

    }

    public void setMaxLatency(int maxLatency) {
        this.maxLatency = maxLatency;
    }

    public void setAverageLatency(int averageLatency) {
        this.averageLatency = averageLatency;
    }

    public String getLossRate() {
        return this.lossRate;
    }

    public int getLatency() {
        return this.latency;
    }

    public String getJitter() {
        return this.jitter;
    }

    public void setLossRate(String lossRate) {
        this.lossRate = lossRate;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public PingResult getGeneralPingResult() {
        return generalPingResult;
    }

    public void setGeneralPingResult(PingResult generalPingResult) {
        this.generalPingResult = generalPingResult;
    }

    public PingResult getGamePingResult() {
        return gamePingResult;
    }

    public void setGamePingResult(PingResult gamePingResult) {
        this.gamePingResult = gamePingResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order: latency, jitter, loss
        // rate.
        dest.writeInt(this.latency);
        dest.writeString(this.jitter);
        dest.writeString(this.lossRate);
    }

    protected LatencyResult(Parcel in) {
        this.latency = in.readInt();
        this.jitter = in.readString();
        this.lossRate = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LatencyResult> CREATOR = new Creator<LatencyResult>() {
        @Override
        public LatencyResult createFromParcel(Parcel source) {
            return new LatencyResult(source);
        }

        @Override
        public LatencyResult[] newArray(int size) {
            return new LatencyResult[size];
        }
    };
}
