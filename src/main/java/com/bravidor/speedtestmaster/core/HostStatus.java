/*
 * Holds one host's reachability snapshot and makes it Parcelable so it can be passed across a
 * Parcel. Values are set through chained setters that return this. They are written to a Parcel in
 * a fixed field order and read back by the private Parcel constructor in that same order. toString
 * renders every field as Gson JSON.
 */
package com.bravidor.speedtestmaster.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class HostStatus implements Parcelable {

    private String hostName;

    private int latency;

    private boolean available;

    private boolean selected;

    private int count;
    private int index;
    private boolean wasUp;
    private int previousType;
    private int type;

    public HostStatus() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The field order here must match the Parcel constructor exactly. A field added to one
        // side but not the other shifts every later read.
        parcel.writeString(hostName);
        parcel.writeInt(latency);
        // Booleans are written as the ints 1 or 0 and read back as true when the value equals 1.
        parcel.writeInt(available ? 1 : 0);
        parcel.writeInt(selected ? 1 : 0);
        parcel.writeInt(count);
        parcel.writeInt(index);
        parcel.writeInt(wasUp ? 1 : 0);
        parcel.writeInt(previousType);
        parcel.writeInt(type);
    }

    /**
     * createFromParcel and newArray just delegate to fromParcel and newHostArray.
     */
    public static final Creator<HostStatus> CREATOR = new Creator<HostStatus>() {
        public HostStatus fromParcel(Parcel in) {
            return new HostStatus(in);
        }

        public HostStatus[] newHostArray(int size) {
            return new HostStatus[size];
        }

        @Override
        public HostStatus createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public HostStatus[] newArray(int size) {
            return newHostArray(size);
        }
    };

    private HostStatus(Parcel in) {
        hostName = in.readString();
        latency = in.readInt();
        available = in.readInt() == 1;
        selected = in.readInt() == 1;
        count = in.readInt();
        index = in.readInt();
        wasUp = in.readInt() == 1;
        previousType = in.readInt();
        type = in.readInt();
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    // The reachability change that core/HostConnectionMonitor broadcasts, set in a chain
    public HostStatus host(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public HostStatus wasUp(boolean wasUp) {
        this.wasUp = wasUp;
        return this;
    }

    public HostStatus previousType(int previousType) {
        this.previousType = previousType;
        return this;
    }

    /**
     * This sets the available field and returns this for chaining.
     */
    public HostStatus isUp(boolean up) {
        this.available = up;
        return this;
    }

    public HostStatus type(int type) {
        this.type = type;
        return this;
    }
}
