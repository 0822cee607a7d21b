/*
 * Base for one-shot UDP probes. A subclass supplies the host, port and payload, and the shared
 * socket, given the configured timeout, sends the payload and receives into a 1024-byte buffer.
 * send rebuilds the payload on every call, and close releases the socket when the probe is
 * finished.
 */
package com.bravidor.speedtestmaster.wifidetect.netbios;

import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public abstract class UdpProbe {
    private byte[] payload;
    private byte[] receiveBuffer = new byte[1024];
    private DatagramSocket socket;

    public abstract String getHost();

    public abstract int getPort();

    public abstract byte[] buildPayload();

    public UdpProbe() {
        try {
            // If creation fails the socket stays null, and send and receive then fail inside their
            // own catch blocks and return normally.
            socket = new DatagramSocket();
            socket.setSoTimeout(Constant.UPD_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

    /**
     * On timeout or error the exception is printed and the packet is returned anyway. Its data is
     * the shared receiveBuffer, so callers read whatever that buffer holds.
     */
    public DatagramPacket receive() {
        DatagramPacket datagramPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        try {
            socket.receive(datagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datagramPacket;
    }

    public void send() {
        try {
            payload = buildPayload();
            DatagramPacket packet = new DatagramPacket(payload, payload.length, InetAddress.getByName(getHost()), getPort());
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
