/*
 * Extends BaseDeviceInfo with an err_msg field for error reports; of its two setters, only
 * setErrorMessage changes what gets serialized.
 */
package com.bravidor.speedtestmaster.report;

import com.google.gson.annotations.SerializedName;
import com.bravidor.speedtestmaster.model.BaseDeviceInfo;

public class ErrorInfo extends BaseDeviceInfo {
    @SerializedName("err_msg")
    private String errorMessage;

    public void setErrorCode(int errorCode) {
        // The error code is not stored.
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
