/*
 * Rebuilds a Record from a Parcel by reading fifteen values with readValue, which can return null.
 * Each value is cast back to its boxed type and set in turn.
 */
package com.bravidor.speedtest.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Reads a Record back in the order Record.writeToParcel writes it.
 */
public class RecordCreator implements Parcelable.Creator<Record> {
    @Override
    public Record createFromParcel(Parcel in) {
        // The record's class loader is handed to every readValue call. The values read here are
        // boxed numbers, strings and one Date.
        ClassLoader loader = Record.class.getClassLoader();
        Record record = new Record();
        // Each read must match the writer's order. A value read out of turn is either set on the
        // wrong field or fails its cast with a ClassCastException.
        record.setId((Long) in.readValue(loader));
        record.setUid((Long) in.readValue(loader));
        record.setRank((Integer) in.readValue(loader));
        record.setTime((Date) in.readValue(loader));
        record.setLatency((Float) in.readValue(loader));
        record.setUploadSpeed((Float) in.readValue(loader));
        record.setDownloadSpeed((Float) in.readValue(loader));
        record.setLatitude((Double) in.readValue(loader));
        record.setLongitude((Double) in.readValue(loader));
        record.setAddress((String) in.readValue(loader));
        record.setNetType((Short) in.readValue(loader));
        record.setUseFlowByte((Integer) in.readValue(loader));
        record.setServerIp((String) in.readValue(loader));
        record.setInternalIp((String) in.readValue(loader));
        record.setExternalIp((String) in.readValue(loader));
        return record;
    }

    @Override
    public Record[] newArray(int size) {
        return new Record[size];
    }
}
