/*
 * A mutable holder for one test server's attributes: location and identity as strings, plus a
 * distance and a latency. It implements Parcelable so instances can be passed between Android
 * components. writeToParcel writes the eleven fields in a fixed order, and CREATOR reads them back
 * in that same order, so the two field lists must always change together.
 */
package com.bravidor.speedtestmaster.friend;

import android.os.Parcel;
import android.os.Parcelable;

public class Server implements Parcelable {
    private String url;
    private String lat;
    private String lon;
    private String name;
    private String country;
    private String cc;
    private String sponsor;
    private String id;
    private String host;
    /**
     * Defaults to 0 until setDistance is called; it is written to the parcel boxed as a Float.
     */
    private float distance;
    /**
     * Average ping latency in ms, set by GetServerInfoTask. Starts at 3600, the same score a
     * failed ping gets.
     */
    private long latencyMs = 60 * 60;

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public long getLatencyMs() {
        return latencyMs;
    }

    public void setLatencyMs(long latencyMs) {
        this.latencyMs = latencyMs;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns 0 because the parcel holds only strings and boxed numbers, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns url, which is null when no url was set.
        return getUrl();
    }

    /**
     * Each writeValue tags the value with its type, so null string fields survive the round trip.
     * The primitives on 130 and 131 are autoboxed to Float and Long, which is why readFromParcel
     * casts to those exact types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(url);
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeValue(name);
        dest.writeValue(country);
        dest.writeValue(cc);
        dest.writeValue(sponsor);
        dest.writeValue(id);
        dest.writeValue(host);
        dest.writeValue(distance);
        dest.writeValue(latencyMs);
    }

    /**
     * Parcelable requires a public static field named CREATOR; the framework uses it to rebuild
     * Server objects and arrays from a Parcel.
     */
    public static final Creator<Server> CREATOR = new Creator<Server>() {
        public Server createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Server[] newArray(int size) {
            return newServerArray(size);
        }

        public Server readFromParcel(Parcel in) {
            Server server = new Server();
            // Reads must follow the order of writeToParcel exactly. If one read were moved, every
            // later value would land in the wrong field, or a cast would throw ClassCastException.
            server.setUrl((String) in.readValue(getClass().getClassLoader()));
            server.setLat((String) in.readValue(getClass().getClassLoader()));
            server.setLon((String) in.readValue(getClass().getClassLoader()));
            server.setName((String) in.readValue(getClass().getClassLoader()));
            server.setCountry((String) in.readValue(getClass().getClassLoader()));
            server.setCc((String) in.readValue(getClass().getClassLoader()));
            server.setSponsor((String) in.readValue(getClass().getClassLoader()));
            server.setId((String) in.readValue(getClass().getClassLoader()));
            server.setHost((String) in.readValue(getClass().getClassLoader()));
            // The Float and Long casts unbox into the setters. They do not throw here, because
            // writeToParcel always writes boxed primitives and never null for these two fields.
            server.setDistance((Float) in.readValue(getClass().getClassLoader()));
            server.setLatencyMs((Long) in.readValue(getClass().getClassLoader()));
            return server;

        }
        // Returns an array of the requested size whose elements are all null; the framework fills
        // them.
        public Server[] newServerArray(int size) {
            return new Server[size];

        }

    };
}
