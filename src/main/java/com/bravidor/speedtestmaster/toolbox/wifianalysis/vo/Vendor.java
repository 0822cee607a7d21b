/*
 * Holds three strings, manuf, comment and vendorinfo, behind plain getters and setters. There is
 * no validation, and each field stays null until it is set.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.vo;

public class Vendor {

    private String manuf;
    private String comment;
    private String vendorinfo;

    public String getManuf() {
        return manuf;
    }

    public void setManuf(String manuf) {
        this.manuf = manuf;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getVendorinfo() {
        return vendorinfo;
    }

    public void setVendorinfo(String vendorinfo) {
        this.vendorinfo = vendorinfo;
    }


}
