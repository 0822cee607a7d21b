/*
 * Wraps one UDP socket for an SSDP exchange: the constructor binds it to the given port with a
 * receive timeout, send transmits the query, receive waits for one reply. Failures are printed and
 * swallowed, so a socket that failed to open makes send do nothing and receive return null.
 */
package com.bravidor.speedtestmaster.toolbox.spy.upnp;

import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UPnPSocket {
    private String query, inetAddress;
    private int port;
    private DatagramSocket socket;

    public UPnPSocket(String query, String inetAddress, int port) {
        try {
            this.query = query;
            this.inetAddress = inetAddress;
            this.port = port;
            DatagramSocket boundSocket = new DatagramSocket(null);
            // Address reuse must be set before bind, letting this port be bound while another
            // socket here holds it.
            boundSocket.setReuseAddress(true);
            boundSocket.bind(new InetSocketAddress(port));
            socket = boundSocket;
            socket.setSoTimeout(Constant.UPNP_UPD_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send() {
        try {
            if (socket != null) {
                // The SSDP port setting, where a run on this machine has its device listening.
                DatagramPacket packet = new DatagramPacket(query.getBytes(),
                        query.length(), InetAddress.getByName(inetAddress),
                        Integer.getInteger("port.ssdp", port));
                socket.send(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the packet even after a failed or timed-out receive, so callers must check its
     * content; replies are cut to 1024 bytes.
     */
    public DatagramPacket receive() {
        if (socket == null) {
            return null;
        }
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        try {
            socket.receive(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    public void close() {
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }
}
