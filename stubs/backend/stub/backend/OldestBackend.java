/*
 * Starts a loopback server on a free port that answers any path with 64 KiB of 'x', and points
 * each site's host property at it.
 */
package stub.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * The web sites the oldest app version's site speed test loads (its bundled site list): one
 * loopback server answers each site's pages with PAGE_BYTES of text.
 */
final class OldestBackend {
    static final String[] SITES = {"video.example", "shop.example", "news.example"};
    static final int PAGE_BYTES = 64 * 1024;

    private OldestBackend() {
    }

    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] page = new byte[PAGE_BYTES];
        Arrays.fill(page, (byte) 'x');
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "oldest-sites");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String site : SITES) {
            System.setProperty("host." + site, base);
        }
    }
}
