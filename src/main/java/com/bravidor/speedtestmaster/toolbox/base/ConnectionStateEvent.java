/*
 * Holds one mutable NetworkState, delivered through UIRepository's connection-state LiveData,
 * which NetworkAwareFragment observes. getNetworkType converts that state to NetworkType by
 * constant name. The class implements Parcelable through a CREATOR.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionStateEvent implements Parcelable {
    private NetworkState state;

    /**
     * Protected, so instances come from this package or subclasses, with state null until
     * setState.
     */
    protected ConnectionStateEvent() {
    }

    public NetworkState getState() {
        return state;
    }

    public void setState(NetworkState state) {
        this.state = state;
    }

    /**
     * The state under the older tools' type (BaseToolFragment, NetWorkStateService); null while
     * unknown.
     */
    public NetworkType getNetworkType() {
        // Converts by name, so NETWORK_WIFI becomes NetworkType.NETWORK_WIFI; valueOf throws
        // IllegalArgumentException if NetworkType lacks any name NetworkState has.
        return state == null || state == NetworkState.UNKNOWN ? null : NetworkType.valueOf(state.name());
    }

    protected ConnectionStateEvent(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<ConnectionStateEvent> CREATOR = new Creator<ConnectionStateEvent>() {
        @Override
        public ConnectionStateEvent createFromParcel(Parcel source) {
            return new ConnectionStateEvent(source);
        }

        @Override
        public ConnectionStateEvent[] newArray(int size) {
            return new ConnectionStateEvent[size];
        }
    };
}
