/*
 * Mutable data holder for one network test result: upload and download speeds, latency, packet
 * loss, location, network type, IP addresses and status flags. Callers fill it through boxed-type
 * setters and read it through boxed getters, and it can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor are a pair that must list the same fields
 * in the same order with matching types, and CREATOR is what Android calls to rebuild a Record
 * from a Parcel.
 */
package com.bravidor.speedtestmaster.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Record implements Parcelable {

    private long uid;
    private long id;
    private int rank;
    private Date time;
    private int latency;
    /**
     * Kept as text rather than a number; the no-argument constructor sets it and packetLoss to an
     * empty string, so neither is null on a freshly built Record.
     */
    private String stddev;
    private String packetLoss;
    private long uploadSpeed;
    private long downloadSpeed;
    private double latitude;
    private double longitude;
    /**
     * Several string fields start as "unknown" so a Record built without network details still
     * carries a non-null placeholder; isp has no default and stays null until set.
     */
    private String address = "unknown";
    private short netType;
    private int useFlowByte;
    private String serverIp = "unknown";
    private String isp;
    private String internalIp = "unknown";
    private String externalIp = "unknown";
    private String netTypeName = "unknown";
    private int usedTime;
    private long recordId;
    private int recordStatus;
    private int isVIP;
    private int testScene;
    /**
     * Defaults to 5 unless set; the Parcel constructor overwrites it with the value that was sent.
     */
    private int signalStrength = 5;

    /**
     * Stamps id and time from two separate clock reads, so id holds the creation time in
     * milliseconds until setId replaces it, and two Records built in the same millisecond get
     * equal ids.
     */
    public Record() {
        this.id = new Date().getTime();
        this.time = new Date();
        this.stddev="";
        this.packetLoss="";
    }


    public String getAddress() {
        return address;
    }

    /**
     * Getters wrap primitive fields, so the result is never null; an unset numeric field reads as
     * 0.
     */
    public Long getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getExternalIp() {
        return externalIp;
    }

    public Long getId() {
        return id;
    }

    public String getInternalIp() {
        return internalIp;
    }

    public Integer getIsVIP() {
        return isVIP;
    }

    public String getIsp() {
        return isp;
    }

    public Integer getLatency() {
        return latency;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Short getNetType() {
        return netType;
    }

    public String getNetTypeName() {
        return netTypeName;
    }

    public String getPacketLoss() {
        return packetLoss;
    }

    public Integer getRank() {
        return rank;
    }

    public Long getRecordId() {
        return recordId;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public String getStddev() {
        return stddev;
    }

    public Integer getTestScene() {
        return testScene;
    }

    public Date getTime() {
        return time;
    }

    public Long getUid() {
        return uid;
    }

    public Long getUploadSpeed() {
        return uploadSpeed;
    }

    public Integer getUseFlowByte() {
        return useFlowByte;
    }

    public Integer getUsedTime() {
        return usedTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Setters that take a wrapper unbox it into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setDownloadSpeed(Long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }

    public void setIsVIP(Integer isVIP) {
        this.isVIP = isVIP;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setLatency(Integer latency) {
        this.latency = latency;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setNetType(Short netType) {
        this.netType = netType;
    }

    public void setNetTypeName(String netTypeName) {
        this.netTypeName = netTypeName;
    }

    public void setPacketLoss(String packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setStddev(String stddev) {
        this.stddev = stddev;
    }

    public void setTestScene(Integer testScene) {
        this.testScene = testScene;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setUploadSpeed(Long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public void setUseFlowByte(Integer useFlowByte) {
        this.useFlowByte = useFlowByte;
    }

    public void setUsedTime(Integer usedTime) {
        this.usedTime = usedTime;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one for one; a
     * new field must be added at the same position in both methods, or every later value is read
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.uid);
        dest.writeInt(this.rank);
        // The Date is sent as epoch milliseconds, so time must be non-null here or getTime throws
        // NullPointerException.
        dest.writeLong(this.time.getTime());
        dest.writeInt(this.latency);
        dest.writeString(this.stddev);
        dest.writeString(this.packetLoss);
        dest.writeLong(this.uploadSpeed);
        dest.writeLong(this.downloadSpeed);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
        // The short is widened to an int because Parcel has no short writer; the reader narrows it
        // back with a cast.
        dest.writeInt(this.netType);
        dest.writeInt(this.useFlowByte);
        dest.writeString(this.serverIp);
        dest.writeString(this.internalIp);
        dest.writeString(this.externalIp);
        dest.writeString(this.netTypeName);
        dest.writeInt(this.usedTime);
        dest.writeLong(this.recordId);
        dest.writeInt(this.recordStatus);
        dest.writeInt(this.isVIP);
        dest.writeInt(this.testScene);
        dest.writeInt(this.signalStrength);
        // isp goes last and may be null since it has no default; Parcel strings carry null through
        // to readString.
        dest.writeString(this.isp);
    }

    /**
     * Field initializers run first, then every value, including any null string that was sent,
     * replaces them in exactly the order writeToParcel wrote them.
     */
    protected Record(Parcel in) {
        this.id = in.readLong();
        this.uid = in.readLong();
        this.rank = in.readInt();
        this.time = new Date(in.readLong());
        this.latency = in.readInt();
        this.stddev = in.readString();
        this.packetLoss = in.readString();
        this.uploadSpeed = in.readLong();
        this.downloadSpeed = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        // Any value that started as a short fits back into one, so the cast loses nothing.
        this.netType = (short) in.readInt();
        this.useFlowByte = in.readInt();
        this.serverIp = in.readString();
        this.internalIp = in.readString();
        this.externalIp = in.readString();
        this.netTypeName = in.readString();
        this.usedTime = in.readInt();
        this.recordId = in.readLong();
        this.recordStatus = in.readInt();
        this.isVIP = in.readInt();
        this.testScene = in.readInt();
        this.signalStrength = in.readInt();
        this.isp = in.readString();
    }

    /**
     * Android looks this static field up by name to recreate Records; newArray only allocates an
     * empty array for typed array reads.
     */
    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
