/*
 * Holds one scanned host's address pair plus details that are filled in later. Identity rests on
 * ip and mac together, so two entries with the same pair count as one device in lists and lookups.
 */
package com.bravidor.speedtestmaster.toolbox.spy.bean;

/**
 * 设备信息类
 */
public class DeviceInfo {

  /**
   * ip
   */
  private String ip;

  /**
   * mac地址
   */
  private String mac;

  /**
   * 厂家
   */
  private String manufacture;

  /**
   * 设备名
   */
  private String deviceName;

  /**
   * UPnP modelDescription, null for devices found otherwise
   */
  private String modelDescription;

  /**
   * answered a reachability check
   */
  private boolean valid;

  public DeviceInfo(String ip, String mac) {
    this.ip = ip;
    this.mac = mac;
  }

  public String getIp() {
    return ip;
  }

  public String getMac() {
    return mac;
  }

  public void setManufacture(String manufacture) {
    this.manufacture = manufacture;
  }

  public String getManufacture() {
    return manufacture;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setModelDescription(String modelDescription) {
    this.modelDescription = modelDescription;
  }

  public String getModelDescription() {
    return modelDescription;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public boolean isValid() {
    return valid;
  }

  /**
   * Equal only when both ip and mac are set and match exactly, case included; an entry missing
   * either field equals nothing but itself.
   */
  @Override
  public boolean equals(Object obj) {

    try {
      if (this == obj) {
        return true;
      } else if (ip == null || mac == null || obj == null || getClass() != obj.getClass()) {
        return false;
      }

      DeviceInfo deviceInfo = (DeviceInfo) obj;
      return ip.equals(deviceInfo.ip) && mac.equals(deviceInfo.mac);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Sums the two string hashes so equal pairs hash alike; with ip or mac missing, a fresh object's
   * hash is used instead.
   */
  @Override
  public int hashCode() {

    if (ip != null && mac != null) {
      return ip.hashCode() + mac.hashCode();
    }

    //全新的对象才会有的hashcode
    return new Object().hashCode();
  }
}
