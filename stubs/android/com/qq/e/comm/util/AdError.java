// Stand-in for the GDT ad SDK's AdError (com.qq.e.comm.util.AdError): a code and a message.
package com.qq.e.comm.util;

public class AdError {
    /** The stand-in's only error: nothing to show. */
    public static final AdError NO_FILL = new AdError(5004, "no fill");

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
