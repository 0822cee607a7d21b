package com.bravidor.speedtestmaster.model;

import androidx.annotation.Keep;

/**
 * One test result as reported to the backend, with the device facts; the keys are those the
 * fetched records (GetRecordItem) come back with.
 */
@Keep
public class TestResultReport extends BaseDeviceInfo {
    private int ping;
    private long download;
    private long upload;

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.download = downloadSpeed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.upload = uploadSpeed;
    }
}
