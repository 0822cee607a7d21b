package com.bravidor.speedtestmaster.toolbox.spy.upnp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A device that answered an SSDP search. The reply header gives its address and the LOCATION of
 * its description document; update() reads the names out of that document.
 */
public class UPnPDevice {
    private String hostAddress;
    private String location;
    private String friendlyName;
    private String manufacturer;
    private String modelDescription;
    private String udn;

    public UPnPDevice(String hostAddress, String header) {
        this.hostAddress = hostAddress;
        this.location = headerValue(header, "LOCATION");
    }

    /**
     * Reads friendlyName, manufacturer, modelDescription and UDN from the device description XML.
     */
    public void update(String xml) {
        friendlyName = xmlValue(xml, "friendlyName");
        manufacturer = xmlValue(xml, "manufacturer");
        modelDescription = xmlValue(xml, "modelDescription");
        udn = xmlValue(xml, "UDN");
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getLocation() {
        return location;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getUDN() {
        return udn;
    }

    // Header names are case-insensitive in SSDP replies.
    private static String headerValue(String header, String name) {
        if (header == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("^" + name + ":\\s*(.*?)\\s*$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }

    // The first element of that name, e.g. the root device's friendlyName before any embedded one.
    private static String xmlValue(String xml, String tag) {
        if (xml == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("<" + tag + ">\\s*(.*?)\\s*</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }
}
