/*
 * Fixed values shared by the device scan: NetBIOS, UPnP/SSDP and Bonjour endpoints, timeouts, and
 * handler message codes.
 */
package com.bravidor.speedtestmaster.toolbox.spy.base;

import java.util.regex.Pattern;

public class Constant {
    public static final int DETECT_COUNT = 3;

    /**
     * 默认域名
     */
    public static final String DEFAULT_DOMAIN = "local.";

    /**
     * String.split takes a regex, so the dot is quoted; a bare dot would match every character.
     */
    public static final String REG_TYPE_SEPARATOR = Pattern.quote(".");
    public static final String TCP_REG_TYPE_SUFFIX = "_tcp";
    public static final String UDP_REG_TYPE_SUFFIX = "_udp";

    public static final int NETBIOS_PORT = 137;
    public static final int COUNT = 255;
    public static final int UPD_TIMEOUT = 500;

    public static final String UPNP_ADDRESS = "239.255.255.250";
    public static final int UPNP_PORT = 1900;

    public static final int UPNP_UPD_TIMEOUT = 1500;

    private static final String LINE_END = "\r\n";
    /**
     * Standard SSDP discovery request: CRLF line ends and a blank line close the headers, MX 1
     * asks devices to answer within one second, and ST ssdp:all asks for every service.
     */
    public static final String UPNP_QUERY = "M-SEARCH * HTTP/1.1" + LINE_END +
            "HOST: 239.255.255.250:1900" + LINE_END +
            "MAN: \"ssdp:discover\"" + LINE_END +
            "MX: 1" + LINE_END +
            "ST: ssdp:all" + LINE_END + LINE_END;


    public static final String DEFAULT_REGTYPE = "_services._dns-sd._udp";

    public interface MSG {
        int STOP = -1;
        int START = 0;
        int DETECT_ONE = 1;
        int PROGRESS = 2;
        int DETECT_DONE = 3;
    }
}
