package com.bravidor.speedtestmaster.base;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.toolbox.ping.util.PingClient;
import com.bravidor.speedtestmaster.utils.IoUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.Locale;

/**
 * Addresses of this device on the Wi-Fi network, and reachability checks for other hosts on it.
 */
public class NetworkUtil {

    /**
     * Ports tried by isAnyPortOk: web, remote shells, Windows sharing, cameras and phones.
     */
    private static final int[] PROBE_PORTS = {80, 443, 22, 139, 445, 554, 8080, 62078};
    private static final int PORT_TIMEOUT_MS = 300;

    private static WifiManager getWifiManager() {
        return (WifiManager) SpeedTestApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Null when Wi-Fi is unavailable.
     */
    public static WifiInfo getWifiInfo() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * The Wi-Fi address, else the first IPv4 address of any other interface that is up and not
     * loopback; empty when there is none.
     */
    public static String getLocalIp() {
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            return intToIp(wifiInfo.getIpAddress());
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The hardware address of wlan0 as upper-case "AA:BB:..", else the one WifiInfo reports;
     * empty when neither is known.
     */
    public static String getLocalMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac != null && mac.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format(Locale.US, "%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
            return wifiInfo.getMacAddress().toUpperCase(Locale.US);
        }
        return "";
    }

    /**
     * The gateway the Wi-Fi DHCP lease names; empty without one.
     */
    public static String getGateWayIp() {
        WifiManager wifiManager = getWifiManager();
        DhcpInfo dhcpInfo = wifiManager != null ? wifiManager.getDhcpInfo() : null;
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return "";
        }
        return intToIp(dhcpInfo.gateway);
    }

    /**
     * Where traffic for an address on the local network goes: the host setting "host.lan" when it
     * is set (a run on this machine points it at loopback), else the address itself.
     */
    public static String lanHost(String ip) {
        return System.getProperty("host.lan", ip);
    }

    /**
     * True when the host answered a ping without loss.
     */
    public static boolean isPingOk(String ip) {
        return PingClient.getPacketLoss(PingClient.ping(lanHost(ip))) == 0f;
    }

    /**
     * True when a TCP connection to any of PROBE_PORTS succeeds.
     */
    public static boolean isAnyPortOk(String ip) {
        for (int port : PROBE_PORTS) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(lanHost(ip), port), PORT_TIMEOUT_MS);
                return true;
            } catch (Exception ignored) {
            } finally {
                IoUtils.closeQuietly(socket);
            }
        }
        return false;
    }

    // Android keeps IPv4 addresses as little-endian ints.
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
