/*
 * Immutable holder for one ping run's counts, loss and minimum round-trip time, filled through the
 * nested Builder and then read back by getters. Counts and loss are kept as strings, as given,
 * while the minimum round-trip time is a float.
 */
package com.bravidor.speedtestmaster.toolbox.ping.test;

public class PingResult {
    private String packetsTransmitted;
    private String packetsReceived;
    private String packetLoss;
    private float minRTT;

    /**
     * Copies the builder's fields, so later builder calls don't change a built result.
     */
    private PingResult(Builder builder) {
        packetsTransmitted = builder.packetsTransmitted;
        packetsReceived = builder.packetsReceived;
        packetLoss = builder.packetLoss;
        minRTT = builder.minRTT;
    }

    public String getPacketsTransmitted() {
        return packetsTransmitted;
    }

    public String getPacketsReceived() {
        return packetsReceived;
    }

    public String getPacketLoss() {
        return packetLoss;
    }

    public float getMinRTT() {
        return minRTT;
    }

    /**
     * Any field never set stays null, or 0 for minRTT; each setter returns the builder for
     * chaining.
     */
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

}
