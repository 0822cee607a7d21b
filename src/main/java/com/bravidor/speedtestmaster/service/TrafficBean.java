/*
 * Holds three display strings for one speed sample: the network label, the download rate and the
 * upload rate, each already formatted with its unit. writeToParcel writes name, download and
 * upload in that order, and the Parcel constructor reads them in the same order, so the two must
 * change together. Nothing is validated, and any field may be null, which writeString and
 * readString carry through.
 */
package com.bravidor.speedtestmaster.service;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficBean implements Parcelable {
    private String name;
    private String download;
    private String upload;

    /**
     * The empty constructor leaves all three strings null until the setters fill them.
     */
    public TrafficBean() {
    }

    public String getDownload() {
        return download;
    }

    public String getName() {
        return name;
    }

    public String getUpload() {
        return upload;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.download);
        dest.writeString(this.upload);
    }

    protected TrafficBean(Parcel in) {
        this.name = in.readString();
        this.download = in.readString();
        this.upload = in.readString();
    }

    public static final Parcelable.Creator<TrafficBean> CREATOR = new Parcelable.Creator<TrafficBean>() {
        @Override
        public TrafficBean createFromParcel(Parcel source) {
            return new TrafficBean(source);
        }

        @Override
        public TrafficBean[] newArray(int size) {
            return new TrafficBean[size];
        }
    };
}
