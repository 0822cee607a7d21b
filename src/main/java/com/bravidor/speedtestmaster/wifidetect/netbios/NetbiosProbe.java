/*
 * Builds and sends a fixed 50-byte NetBIOS name request to one host and reads a name out of the
 * reply. It adds the payload, the host and the port to UdpProbe's send and receive. queryName
 * performs one request and reply on the probe's socket.
 */
package com.bravidor.speedtestmaster.wifidetect.netbios;

import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;

import java.net.DatagramPacket;

public class NetbiosProbe extends UdpProbe {
    private String host;
    private int port;

    public NetbiosProbe() {
    }

    public NetbiosProbe(String host) {
        this.host = host;
        this.port = Constant.NETBIOS_PORT;
    }

    @Override
    public String getHost() {
        // The stored host is passed through NetworkUtil.lanHost before the address is resolved in
        // UdpProbe.send.
        return NetworkUtil.lanHost(host);
    }

    @Override
    public int getPort() {
        // The NetBIOS port setting, where a run on this machine has its name service listening.
        return Integer.getInteger("port.netbios", port);
    }

    @Override
    public byte[] buildPayload() {
        // The payload does not depend on the host, so one instance can be pointed at many hosts
        // and send the same bytes to each.
        byte[] data = new byte[50];

        // Transaction ID
        data[0] = 0;
        data[1] = 0;

        // Flags
        data[2] = 0;
        data[3] = 16;

        // Number of requests
        data[4] = 0;
        data[5] = 1;

        // Number of replies
        data[6] = 0;
        data[7] = 0;

        // Authority resource records
        data[8] = 0;
        data[9] = 0;

        // Additional resource records
        data[10] = 0;
        data[11] = 0;

        // Queries
        data[12] = 32;
        data[13] = 67;
        data[14] = 75;

        for (int i = 15; i < 45; i++) {
            data[i] = 65;
        }

        data[45] = 0;
        data[46] = 0;
        data[47] = 33;
        data[48] = 0;
        data[49] = 1;

        return data;
    }

    /**
     * Sends the request, waits on the socket, then reads 15 bytes starting at offset 57 of the
     * receive buffer (i=1 gives index 57, i=15 gives index 71). Each byte is masked to 0-255,
     * turned into a char, and the result is trimmed. The socket is closed only inside the length
     * branch.
     */
    public String queryName() {
        send();
        DatagramPacket response = receive();
        String name = null;
        byte[] responseData = response.getData();
        if (responseData.length > 56) {
            StringBuilder nbName = new StringBuilder(15);
            for (int i = 1; i < 16; i++) {
                nbName.append((char) (responseData[i + 56] & 0xFF));
            }

            name = nbName.toString().trim();
            close();
        }
        return name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
