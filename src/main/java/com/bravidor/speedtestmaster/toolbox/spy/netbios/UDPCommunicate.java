/*
 * Wraps one UDP socket for a subclass that supplies host, port and payload. send builds a packet
 * from these on each call, and receive waits up to the configured timeout for a reply. close may
 * be called more than once.
 */
package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP通信抽象类
 */
public abstract class UDPCommunicate {
    private byte[] bytes;
    /**
     * One buffer is reused, so a packet returned by receive is overwritten by the next receive.
     */
    private byte[] buffer = new byte[1024];
    private DatagramSocket udpSocket;

    public UDPCommunicate() {
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(Constant.UPD_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send() {
        try {
            bytes = getSendContent();
            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(getPeerIp()), getPort());
            udpSocket.send(datagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DatagramPacket receive() {
        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
        try {
            // On timeout or error, the unfilled packet is still returned, with its length equal to
            // the buffer size.
            udpSocket.receive(datagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datagramPacket;
    }

    public void close() {
        if (udpSocket != null && !udpSocket.isClosed()) {
            udpSocket.close();
        }
    }

    public abstract String getPeerIp();

    public abstract int getPort();

    public abstract byte[] getSendContent();

}
