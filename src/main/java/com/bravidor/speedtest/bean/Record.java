/*
 * Holds one speed-test result: ids, rank, timestamp, latency, upload and download speeds,
 * location, network type, bytes used and three IP addresses. It implements Parcelable so a record
 * can be flattened into a Parcel. The no-argument constructor fills in defaults, plain setters and
 * getters expose each field, and writeToParcel writes all fifteen fields in one fixed order that
 * any reader must follow.
 */
package com.bravidor.speedtest.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Record implements Parcelable {
    /**
     * The Parcelable contract looks up this static field by name, so it must stay public, static
     * and called CREATOR; it is declared as a raw Creator type.
     */
    public static final Parcelable.Creator CREATOR = new RecordCreator();
    private Long id;
    private Long uid;
    private Integer rank;
    private Date time;
    private Float latency;
    private Float uploadSpeed;
    private Float downloadSpeed;
    private Double latitude;
    private Double longitude;
    private String address;
    private Short netType;
    private Integer useFlowByte;
    private String serverIp;
    private String internalIp;
    private String externalIp;
    
    /**
     * Rank, latency and both speeds start at -1 rather than null; uid, location, address, network
     * type, byte count and IP fields stay null until set.
     */
    public Record(){
        super();
        // The id is the current time in milliseconds. Later records get larger ids, and two made
        // in the same millisecond share one. The time field reads the clock again, so it can
        // differ from the id by a millisecond.
        this.id =new Date().getTime();
        this.rank = -1;
        this.time = new Date();
        this.latency = -1F;
        this.uploadSpeed = -1F;
        this.downloadSpeed = -1F;
    }
    
    public Long getId() {
        return id;
    }
    public void setTime(Date time) {
        this.time = time;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public void setLatency(Float latency) {
        this.latency = latency;
    }
    public void setRank(Integer rank) {
        this.rank = rank;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setNetType(Short netType) {
        this.netType = netType;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public Long getUid() {
        return uid;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public void setUploadSpeed(Float uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }
    public void setUseFlowByte(Integer useFlowByte) {
        this.useFlowByte = useFlowByte;
    }
    public void setUid(Long uid) {
        this.uid = uid;
    }
    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }
    public Integer getRank() {
        return rank;
    }
    public void setDownloadSpeed(Float downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }
    public void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }
    /**
     * Returns the same Date object the record holds, so changes to it by the caller change the
     * record.
     */
    public Date getTime2() {
        return time;
    }
    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }
    public Float getLatency() {
        return latency;
    }
    public Float getUploadSpeed() {
        return uploadSpeed;
    }
    public Float getDownloadSpeed() {
        return downloadSpeed;
    }
    public Double getLatitude() {
        return latitude;
    }
    public Double getLongitude() {
        return longitude;
    }
    public String getAddress() {
        return address;
    }
    public Short getNetType() {
        return netType;
    }
    public Integer getUseFlowByte() {
        return useFlowByte;
    }
    public String getServerIp() {
        return serverIp;
    }
    public String getInternalIp() {
        return internalIp;
    }
    public String getExternalIp() {
        return externalIp;
    }
    
    @Override
    public String toString() {
        // Only the three IP strings are wrapped in single quotes; any field still null prints as
        // "null".
        return "Record{" +
                "id=" + id +
                ", uid=" + uid +
                ", rank=" + rank +
                ", time=" + time +
                ", latency=" + latency +
                ", uploadSpeed=" + uploadSpeed +
                ", downloadSpeed=" + downloadSpeed +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address=" + address +
                ", netType=" + netType +
                ", useFlowByte=" + useFlowByte +
                ", serverIp='" + serverIp + '\'' +
                ", internalIp='" + internalIp + '\'' +
                ", externalIp='" + externalIp + '\'' +
                '}';
    }

    /**
     * Each writeValue stores a type tag before the value, so null boxed fields round-trip as null.
     * The Date goes through the Serializable path. Reading must follow exactly this order, so
     * adding or reordering a field means changing both sides together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.uid);
        dest.writeValue(this.rank);
        dest.writeValue(this.time);
        dest.writeValue(this.latency);
        dest.writeValue(this.uploadSpeed);
        dest.writeValue(this.downloadSpeed);
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeValue(this.address);
        dest.writeValue(this.netType);
        dest.writeValue(this.useFlowByte);
        dest.writeValue(this.serverIp);
        dest.writeValue(this.internalIp);
        dest.writeValue(this.externalIp);
    }
}
