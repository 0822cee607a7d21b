package com.bravidor.speedtestmaster.bean;

import java.util.List;

/**
 * What the ticket-snatch result page shows, handed to it as JSON: the test's figures and the
 * success rate worked out from them.
 */
public class SnatchTicketResult {
    private int latency;
    private long downloadSpeed;
    private long uploadSpeed;
    private List<String> tripNames;
    private String successRate;

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public void setTripNames(List<String> tripNames) {
        this.tripNames = tripNames;
    }

    public void setSuccessRate(String successRate) {
        this.successRate = successRate;
    }
}
