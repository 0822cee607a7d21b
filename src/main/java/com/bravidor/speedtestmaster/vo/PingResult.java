/*
 * Holds the result of one ping run, built through its Builder: packets sent, packets received and
 * packet loss kept as text, plus the minimum round-trip time as a float. Fields not given to the
 * builder stay null, or 0 for minRTT.
 */
package com.bravidor.speedtestmaster.vo;

public class PingResult {
    /**
     * The counts and the loss are stored exactly as supplied, with no parsing or formatting here.
     */
    private String packetsTransmitted;
    private String packetsReceived;
    private String packetLoss;
    private float minRTT;

    public float getMinRTT() {
        return minRTT;
    }

    public String getPacketLoss() {
        return packetLoss;
    }

    public String getPacketsReceived() {
        return packetsReceived;
    }

    public String getPacketsTransmitted() {
        return packetsTransmitted;
    }

    public static class Builder {
        private String packetsTransmitted;
        private String packetsReceived;
        private String packetLoss;
        private float minRTT;

        public Builder packetsTransmitted(String packetsTransmitted) {
            this.packetsTransmitted = packetsTransmitted;
            return this;
        }

        public Builder packetsReceived(String packetsReceived) {
            this.packetsReceived = packetsReceived;
            return this;
        }

        public Builder packetLoss(String packetLoss) {
            this.packetLoss = packetLoss;
            return this;
        }

        public Builder minRTT(float minRTT) {
            this.minRTT = minRTT;
            return this;
        }

        public PingResult build() {
            return new PingResult(this);
        }
    }

    /**
     * Copies the builder's values once, so later builder calls don't change this result.
     */
    private PingResult(Builder builder) {
        this.packetsTransmitted = builder.packetsTransmitted;
        this.packetsReceived = builder.packetsReceived;
        this.packetLoss = builder.packetLoss;
        this.minRTT = builder.minRTT;
    }
}
