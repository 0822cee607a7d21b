/*
 * Describes one ping target row: a name, a url to ping, its category, the lowest round-trip time,
 * section-header, customized and loading flags, and an analytics event name. Rows are built
 * through the Builder or restored from a Parcel. writeToParcel and the Parcel constructor must
 * handle fields in the same order. PingResourcesVO sets the event name for some categories.
 */
package com.bravidor.speedtestmaster.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.base.NetworkUtil;

public class PingItemVO implements Parcelable {
    private String name;
    private String url;
    private String category;
    private float minRTT;
    private boolean isSectionHeader;
    private boolean isCustomizedItem;
    private boolean loading;
    private String logEvent;

    public String getCategory() {
        return category;
    }

    public String getLogEvent() {
        return logEvent;
    }

    /**
     * The stored float is truncated, not rounded: 23.9 gives 23.
     */
    public int getMinRTT() {
        return (int) minRTT;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        //"Router"项始终使用当前获取到的网关IP作为url
        if(TextUtils.equals("Router",getName())){
            // The gateway address is read on every call and overwrites the stored url, so a later
            // writeToParcel writes the last value read.
            url = NetworkUtil.getGateWayIp();
        }
        return url;
    }

    public boolean isCustomizedItem() {
        return isCustomizedItem;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLogEvent(String logEvent) {
        this.logEvent = logEvent;
    }

    public void setMinRTT(float minRTT) {
        this.minRTT = minRTT;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the read order in PingItemVO(Parcel); a new field must be added at the
        // same position in both.
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.category);
        dest.writeFloat(this.minRTT);
        // Each boolean takes one byte, 1 or 0, and is read back as a nonzero test.
        dest.writeByte(this.isSectionHeader ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCustomizedItem ? (byte) 1 : (byte) 0);
        dest.writeByte(this.loading ? (byte) 1 : (byte) 0);
        dest.writeString(this.logEvent);
    }

    public static class Builder {
        private String name;
        private String url;
        private String category;
        private float minRTT;
        private boolean isSectionHeader;
        private boolean isCustomizedItem;
        /**
         * Built items start in the loading state unless isLoading(false) is called.
         */
        private boolean loading = true;
        private String logEvent;

        public PingItemVO build() {
            return new PingItemVO(this);
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder isCustomizedItem(boolean isCustomizedItem) {
            this.isCustomizedItem = isCustomizedItem;
            return this;
        }

        public Builder isLoading(boolean loading) {
            this.loading = loading;
            return this;
        }

        public Builder isSectionHeader(boolean isSectionHeader) {
            this.isSectionHeader = isSectionHeader;
            return this;
        }

        public Builder logEvent(String logEvent) {
            this.logEvent = logEvent;
            return this;
        }

        public Builder minRTT(float minRTT) {
            this.minRTT = minRTT;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }
    }

    /**
     * Android uses this to rebuild items from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<PingItemVO> CREATOR = new Creator<PingItemVO>() {
        @Override
        public PingItemVO createFromParcel(Parcel source) {
            return new PingItemVO(source);
        }

        @Override
        public PingItemVO[] newArray(int size) {
            return new PingItemVO[size];
        }
    };

    /**
     * Copies each builder value once, so later builder calls don't change items already built.
     */
    private PingItemVO(Builder builder) {
        this.category = builder.category;
        this.isCustomizedItem = builder.isCustomizedItem;
        this.loading = builder.loading;
        this.isSectionHeader = builder.isSectionHeader;
        this.logEvent = builder.logEvent;
        this.minRTT = builder.minRTT;
        this.name = builder.name;
        this.url = builder.url;
    }

    /**
     * Reads exactly in writeToParcel's order; one mismatch would shift every later field.
     */
    protected PingItemVO(Parcel in) {

        this.name = in.readString();
        this.url = in.readString();
        this.category = in.readString();
        this.minRTT = in.readFloat();
        this.isSectionHeader = in.readByte() != 0;
        this.isCustomizedItem = in.readByte() != 0;
        this.loading = in.readByte() != 0;
        this.logEvent = in.readString();
    }
}
