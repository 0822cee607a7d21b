/*
 * Lazily created singleton that downloads the speedtest config XML once on a background thread and
 * keeps the Client parsed from it by ClientHandler. startFetch starts the download only when none
 * is running and no Client is held yet. getClient returns null until a download succeeds. If a
 * download fails, client stays null and running returns to false, so a later startFetch tries
 * again. GetServerInfoTask reads the Client from here to sort servers by distance.
 */
package com.bravidor.speedtestmaster.friend;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;


public class GetClientInfoTask {

    private static GetClientInfoTask instance;
    Client client;
    /**
     * Set before the thread starts so that a second startFetch call, made before the thread runs,
     * cannot start another download.
     */
    boolean running = false;

    private GetClientInfoTask() {
    }
    
    public static GetClientInfoTask getInstance() {
        if (instance == null) {
            instance = new GetClientInfoTask();
        }
        return instance;
    }
    
    public Client getClient(){
    	
    	return  client;
    }

    public void startFetch(){
    	// Once a Client is held, no further downloads happen, even if its coordinates are empty.
    	if(!running && client == null){
    	    running = true;
    	    new Thread(fetchTask).start();
    	}
    }
    
    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Each fetch runs on a new thread, so prepare is called once per thread; the
                // looper is quit again after a successful parse.
                Looper.prepare();
                running = true;
                
                URL url = null;
                url = new URL(System.getProperty("host.www.speedtest.net", "http://www.speedtest.net") + "/speedtest-config.php");
                
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read are each bounded at 6 seconds.
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                InputStream in = null;
                try {
                    in = conn.getInputStream();
                
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    // The handlers match elements by local name, which only a namespace-aware parser reports.
                    spf.setNamespaceAware(true);
                    // Do not resolve external entities of the downloaded XML
                    try {
                        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                    }
                    SAXParser parser = spf.newSAXParser();
                    ClientHandler handler = new ClientHandler();
                
                    parser.parse(in, handler);
                    // Assigned only after the parse completes, so a failed parse leaves any
                    // earlier value, normally null, in place.
                    client = handler.getClient();
                } finally {
                    // The finally block closes the stream and disconnects even when parsing
                    // throws.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    conn.disconnect();
                }
                
                // Reached only on success; on failure the exception is swallowed and the looper is
                // left unquit.
                Looper.myLooper().quit();
            } catch (Exception e) {
                
            }
            // Reset on both the success and the failure path, which lets startFetch retry when
            // client is still null.
            running = false;
        }
    };
    
}
