package com.bravidor.speedtestmaster.bean;

/**
 * This app's cumulative received and sent bytes.
 */
public class TrafficRecordVO {
    private long uidRxBytes;
    private long uidTxBytes;

    public void setUidRxBytes(long uidRxBytes) {
        this.uidRxBytes = uidRxBytes;
    }

    public void setUidTxBytes(long uidTxBytes) {
        this.uidTxBytes = uidTxBytes;
    }
}
