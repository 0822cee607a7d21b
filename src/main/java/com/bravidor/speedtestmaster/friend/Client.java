/*
 * Holds the client's IP, latitude, longitude and ISP as raw strings, filled in by ClientHandler.
 * Only latitude and longitude can be read back.
 */
package com.bravidor.speedtestmaster.friend;

// 保存客户端的IP和地理信息
public class Client {
    
    
    private String ip;
    /**
     * Stored as text; GetServerInfoTask parses it with Float.parseFloat and treats an empty value
     * or 0 as unknown.
     */
    private String latitude;
    private String longitude;
    private String isp;
    
    
    public void setIp(String ip) {
        this.ip = ip;
    }   
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setIsp(String isp) {
        this.isp = isp;
    }

}
