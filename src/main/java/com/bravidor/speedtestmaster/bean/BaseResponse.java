package com.bravidor.speedtestmaster.bean;

import androidx.annotation.Keep;

/**
 * The backend's reply envelope: code 0 means success, data holds the payload.
 */
@Keep
public class BaseResponse<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
