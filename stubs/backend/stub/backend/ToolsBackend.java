// Stand-in for what the Tools tab reaches beyond the REST API: the ping targets the online config
// lists, a device on the local network that answers NetBIOS name queries and SSDP searches, and
// the hosts the network check reaches.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The device is this machine as the network sees it: its host name is its NetBIOS and UPnP name.
 * Both listen on free loopback ports, which the settings {@code port.netbios} and {@code port.ssdp}
 * name; the ping targets' host settings point at loopback.
 */
final class ToolsBackend {
    /** Category, name and host of each ping target, as toolbox_ping_resources lists them. */
    static final String[][] PING_TARGETS = {
            {"game", "Steam", "store.steampowered.com"}, {"game", "Epic Games", "www.epicgames.com"},
            {"video", "YouTube", "www.youtube.com"}, {"video", "Netflix", "www.netflix.com"},
            {"social", "Facebook", "www.facebook.com"}, {"social", "Reddit", "www.reddit.com"},
            {"other", "Wikipedia", "www.wikipedia.org"}, {"other", "GitHub", "github.com"}};
    /** NetBIOS question type of a node status request. */
    private static final int NBSTAT = 0x21;

    static final String NAME = hostName();
    private static final String UDN = "uuid:" + UUID.nameUUIDFromBytes(NAME.getBytes(StandardCharsets.UTF_8));
    private String description;

    private ToolsBackend() {
    }

    static void start(BackendStub stub) throws IOException {
        ToolsBackend tools = new ToolsBackend();
        for (String[] target : PING_TARGETS) {
            System.setProperty("host." + target[2], InetAddress.getLoopbackAddress().getHostAddress());
        }
        // The network check's server and its connectivity check sites (answered by the speed-test server).
        System.setProperty("host.probe.example", InetAddress.getLoopbackAddress().getHostAddress());
        for (String site : new String[]{"connectivitycheck.gstatic.com", "clients3.google.com"}) {
            System.setProperty("host." + site, stub.speedBase);
        }
        tools.description = stub.serve(null, "", Map.of("/description.xml", tools::description)) + "/description.xml";
        tools.listen("port.netbios", tools::answerNetbios, stub);
        tools.listen("port.ssdp", tools::answerSsdp, stub);
    }

    /** {"cn": {"game": [{name, url}], ...}} as the app's online config holds it. */
    static JsonObject pingResources() {
        JsonObject lists = new JsonObject();
        for (String[] target : PING_TARGETS) {
            if (!lists.has(target[0])) {
                lists.add(target[0], new JsonArray());
            }
            JsonObject item = new JsonObject();
            item.addProperty("name", target[1]);
            item.addProperty("url", target[2]);
            lists.getAsJsonArray(target[0]).add(item);
        }
        JsonObject byChannel = new JsonObject();
        byChannel.add(ApiBackend.CHANNEL, lists);
        return byChannel;
    }

    private interface Answer {
        byte[] to(byte[] query, int length);
    }

    private void listen(String setting, Answer answer, BackendStub stub) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        System.setProperty(setting, String.valueOf(socket.getLocalPort()));
        stub.executor.execute(() -> {
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    socket.receive(query);
                    byte[] reply = answer.to(buffer, query.getLength());
                    if (reply != null) {
                        socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // this datagram is lost; keep listening
                }
            }
        });
    }

    /**
     * Node status response (RFC 1002, 4.2.18) with one name: the question's name echoed, then the
     * name table, whose first entry starts at byte 57.
     */
    private byte[] answerNetbios(byte[] query, int length) {
        if (length < 50 || query[47] != NBSTAT) {
            return null;
        }
        byte[] reply = new byte[57 + 18 + 46];
        reply[0] = query[0];
        reply[1] = query[1];
        reply[2] = (byte) 0x84;           // response, authoritative answer
        reply[7] = 1;                     // one answer record
        System.arraycopy(query, 12, reply, 12, 34);
        reply[47] = NBSTAT;
        reply[49] = 1;                    // class IN
        reply[55] = (byte) (reply.length - 56);
        reply[56] = 1;                    // one name in the table
        byte[] name = String.format(Locale.US, "%-15.15s", NAME.toUpperCase(Locale.US)).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, reply, 57, 15);
        reply[73] = 0x04;                 // active
        return reply;
    }

    /** Answers an M-SEARCH with the location of this device's description. */
    private byte[] answerSsdp(byte[] query, int length) {
        String search = new String(query, 0, length, StandardCharsets.US_ASCII);
        if (!search.startsWith("M-SEARCH") || !search.contains("ssdp:discover")) {
            return null;
        }
        return ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\nUSN: " + UDN
                + "::upnp:rootdevice\r\nLOCATION: " + description + "\r\nSERVER: " + System.getProperty("os.name")
                + "/" + System.getProperty("os.version") + " UPnP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    private void description(HttpExchange ex) throws IOException {
        BackendStub.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType><friendlyName>" + NAME
                + "</friendlyName><manufacturer>" + System.getProperty("os.name") + "</manufacturer><modelDescription>"
                + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")
                + "</modelDescription><UDN>" + UDN + "</UDN></device></root>");
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }
}
