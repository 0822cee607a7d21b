package com.bravidor.speedtestmaster.bean;

import java.io.Serializable;

/**
 * Carries one object through a Bundle as a Serializable, for values (such as a List) whose
 * declared type is not.
 */
public class TemporaryObject<T> implements Serializable {
    private T object;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
