/*
 * Lazily created singleton that downloads a server list XML, parses it with ServerHandler, sorts
 * the servers by great-circle distance from the client, and measures the latency of the nearest
 * few. Downloading runs on its own thread; each latency probe runs as a Runnable submitted to
 * TaskManager. The client location comes from GetClientInfoTask, or from coordinates stored
 * through CommonPreferenceDao when that has none. The probe tasks share bestLatency and
 * bestServerId, updating them under the instance lock and calling the listener each time a lower
 * average is found. bestServerId stays null until some server averages under the starting 3600 ms.
 */
package com.bravidor.speedtestmaster.friend;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.core.CommonPreferenceDao;
import com.bravidor.speedtestmaster.core.TaskManager;
import com.bravidor.speedtestmaster.utils.OnlineConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

public class GetServerInfoTask {

    private static GetServerInfoTask instance;
    /**
     * Taken from the first getInstance call only; contexts passed in later calls are ignored.
     */
    private Context context;

    /**
     * The location that distanceKm measures from; it is set in selectNearestServers before any
     * distance is computed.
     */
    private Client client;
    FindServerListener listener;
    /**
     * Replaced as a whole by the parsed list when a download succeeds, not appended to.
     */
    List<Server> servers = new ArrayList<>();
    /**
     * Becomes true only after a successful selectNearestServers, and nothing shown sets it back to
     * false.
     */
    private boolean sorted = false;
    /**
     * Guards against parallel downloads; it is also checked by selectNearestServers, which refuses
     * to sort while it is true.
     */
    boolean fetching = false;
    String bestServerId;
    /**
     * Never reset, so later probes replace the best only by beating every earlier result. A failed
     * sample counts as 3600, so a server whose three samples all fail averages exactly 3600 and
     * never becomes best.
     */
    long bestLatency = 3600; // Ping default time

    public void setListener(FindServerListener listener) {
        this.listener = listener;
    }

    public String getBestServerId() {
        return bestServerId;
    }

    private GetServerInfoTask() {
    }
    
    public static GetServerInfoTask getInstance(Context context) {
        if (instance == null) {
            instance = new GetServerInfoTask();
            instance.context = context;
        }
        return instance;
    }
    
    public List<Server> getServers(){
    	
    	return  servers;
    }
    public boolean isSorted(){
    	return sorted;
    }

    /**
     * With an empty list, starts a download, whose thread then sorts the list and probes the
     * nearest 4. With a list already present, probes its first 5 entries directly; for 12 servers
     * these are indices 0 to 4, in sorted order if sorting has happened.
     */
    public void refreshServers(){
    	// Checking fetching stops repeated calls from starting a second download while one is in
    	// flight.
    	if(!fetching && servers.size() == 0){
    		fetching = true;
    		new Thread(fetchTask).start();
    	}
    	if (servers.size() != 0){
    		if (servers.size() >= 5) {
    			pingServers(servers.subList(0, 5));
    		} else {
    			pingServers(servers);
    		}
    	}
    }
    
    public boolean hasServers(){
    	if (servers.size() != 0){
    	    return true;
    	}
    	return false;
    }
    
    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            try {
                Looper.prepare();
                fetching = true;
                String url = getServerListUrl();
                URL topServerUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) topServerUrl.openConnection();
                conn.setConnectTimeout(6000);
                InputStream in = conn.getInputStream();
                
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
                ServerHandler handler = new ServerHandler();
                
                try {
                    parser.parse(in, handler);
                } finally {
                    // The finally block closes the stream and disconnects even if parsing throws.
                    in.close();
                    conn.disconnect();
                }
                
                servers = handler.getServers();
                // Must be cleared before selectNearestServers, which returns false immediately
                // while fetching is true.
                fetching = false;
                
                // Its boolean result is ignored; when no location is known, the list stays
                // unsorted and no probes run from here.
                selectNearestServers();
                
                Looper.myLooper().quit();
            } catch (Exception e) {
                // Cleared on any failure so that refreshServers can try again; servers keeps its
                // previous contents.
                fetching = false;
            }
        }
    };

    /**
     * Reads the online config value "servers_info" as JSON and uses its "server_list_url" string.
     * An empty value, malformed JSON, a missing key or an empty URL all fall through to the
     * default speedtest-servers.php URL on the overridable host.
     */
    final String getServerListUrl(){
    	final String s = OnlineConfig.getString("servers_info");
    	if (!TextUtils.isEmpty(s)) {
    		try {
				JSONObject jsonObject = new JSONObject(s);
				final String url = jsonObject.getString("server_list_url");
				if (!TextUtils.isEmpty(url)) {
					return url;
				}
			} catch (Exception e) {
			}
		}
		return System.getProperty("host.www.speedtest.net", "http://www.speedtest.net") + "/speedtest-servers.php";
	}


    /**
     * Returns true only when it sorted the list and started probes. It returns false while
     * downloading, with an empty list, when no non-zero location is known, or when anything
     * throws, for example Float.parseFloat on a malformed latitude.
     */
    public boolean selectNearestServers(){
    	boolean success = false;
    	try {
			if(!fetching && this.servers.size() != 0){
        		this.client = GetClientInfoTask.getInstance().getClient();
        		// A latitude or longitude of exactly 0, or an empty one, counts as unknown, so a
        		// Client from GetClientInfoTask is used only when both are non-zero.
        		if (this.client == null || TextUtils.isEmpty(this.client.getLatitude()) || Float.parseFloat(client.getLatitude()) == 0
        				|| TextUtils.isEmpty(this.client.getLongitude()) || Float.parseFloat(client.getLongitude()) == 0) {
        			CommonPreferenceDao dao = new CommonPreferenceDao(context);
        			float lat = dao.getLatitude();
        			float lon = dao.getLongitude();
        			// Both stored coordinates must be non-zero; with no usable location, nothing
        			// is sorted or probed.
        			if (lat == 0 || lon == 0) {
        				return false;
					}
					// A new Client holding the stored coordinates, converted to strings so that
					// distanceKm can parse them like the downloaded ones.
					client = new Client();
        			client.setLatitude(lat + "");
        			client.setLongitude(lon + "");
				}
        		
        		for(Server server:this.servers){
	       			server.setDistance(this.distanceKm(server.getLat(), server.getLon()));
	       		}
	       		// Sorts ascending by distance; servers given Float.MAX_VALUE, because their
	       		// coordinates were missing or bad, end up last.
	       		Collections.sort(this.servers, new Comparator<Server>() {

		    			@Override
		    			public int compare(Server lhs, Server rhs) {
		    				
		    				int result;
		    				if (lhs.getDistance() < rhs.getDistance()) {
		    					result = -1;
		    				} else if (lhs.getDistance() > rhs.getDistance()) {
		    					result = 1;
		    				} else {
		    					result = 0;
		    				}
		    				
		    				return result;
		    			}
	    				
	    		});

        		this.sorted = true;

        		// Probes the 4 nearest servers, or every server when fewer than 4 exist.
        		if (servers.size() >= 4) {
            			pingServers(servers.subList(0, 4));
            		} else {
            			pingServers(servers);
            		}
        		success = true;

        	}
		} catch (Exception e) {
			success = false;
		}
    	
    	
    	return success;
    }

    /**
     * Computes the haversine great-circle distance in km, using an Earth radius of 6371 km. It
     * returns Float.MAX_VALUE when the client has no coordinates, when the server's coordinates
     * are both 0 or blank, or when any parse fails. For a client at (10, 10) and a server at (11,
     * 10): dPhi_2 is about -0.008727, dLam_2 is 0, a is about 7.615e-5, c is about 0.017453, and
     * the distance is about 111.2 km.
     */
    private float distanceKm(String lat2, String lon2){
    	float distance = Float.MAX_VALUE;
    	
    	try {
    		
			if (client == null || TextUtils.isEmpty(client.getLatitude()) || TextUtils.isEmpty(client.getLongitude())) {
				return Float.MAX_VALUE;
			}
			
			float lat1 = Float.parseFloat(client.getLatitude());
			float lon1 = Float.parseFloat(client.getLongitude());
			
			Float phi1;
			Float phi2;
			// A blank server latitude is read as 0; only when the longitude is also 0 is the
			// server treated as unknown.
			if (TextUtils.isEmpty(lat2)) {
				phi2 = 0f;
			} else {
				phi2 = Float.parseFloat(lat2);
			}
			
			
			Float lam1;
			Float lam2;
			if (TextUtils.isEmpty(lon2)) {
				lam2 = 0f;
			} else {
				lam2 = Float.parseFloat(lon2);
			}
			
			// A server at exactly (0, 0), or with both coordinates blank, is treated as having no
			// location and sorts last.
			if (phi2 == 0 && lam2 == 0 ) {
				return Float.MAX_VALUE;
			}
			
			phi1 = lat1;
			lam1 = lon1;
			
		    double dPhi_2 = Math.toRadians(phi1 - phi2) / 2.0;
		    double dLam_2 = Math.toRadians(lam1 - lam2) / 2.0;

		    
		    double a = (Math.sin(dPhi_2) *
		                Math.sin(dPhi_2) +
		                Math.cos(Math.toRadians(phi2)) *
		                Math.cos(Math.toRadians(phi1)) *
		                Math.sin(dLam_2) *
		                Math.sin(dLam_2));
		    double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
		    distance = (float) (c * 6371);
	    
		} catch (Exception e) {
			distance = Float.MAX_VALUE;
		}
	    
    	
		return distance;
    }

    /**
     * For each server, submits a TaskManager task that sends 3 GET requests to its latency.txt.
     * Each sample is timed from before the URL is opened until the response code is read, and the
     * average is stored on the server. Any exception abandons the remaining samples, stores 3600,
     * and leaves the best result untouched.
     */
    private void pingServers(List<Server> servers) {
        for (final Server server : servers) {
            TaskManager.getInstance().submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        long sampleCount = 3;
                        List<Long> latencies = new ArrayList<>();
                        for (int i = 0; i < sampleCount; i++) {
                            long start = System.currentTimeMillis();
                            // The server's url plus "/latency.txt". The scheme is picked by whether
                            // the URL starts with "https".
                            String url = String.format(Locale.US, "%s/latency.txt", server.getUrl());
                            URL topServerUrl = new URL(url);
                            if(url.startsWith("https")){
                                HttpsURLConnection conn = (HttpsURLConnection) topServerUrl.openConnection();
                                conn.setDoInput(true);
                                conn.setDoOutput(true);
                                conn.setUseCaches(false);
                                conn.setRequestMethod("GET");
                                conn.setRequestProperty("User-Agent", "speedtest-cli");
                                conn.connect();

                                try {
                                    if(conn.getResponseCode() == 200){
                                        latencies.add(System.currentTimeMillis()-start);
                                    } else{
                                        // A non-200 reply records 3600000 / 1000 = 3600 ms, the
                                        // same as the starting bestLatency, so a single failed
                                        // sample raises the average sharply.
                                        latencies.add((long) 3600000/1000);
                                    }
                                } finally {
                                    conn.disconnect();
                                }
                            }else {
                                HttpURLConnection conn = (HttpURLConnection) topServerUrl.openConnection();

                                conn.setDoInput(true);
                                conn.setDoOutput(true);
                                conn.setUseCaches(false);
                                conn.setRequestMethod("GET");
                                conn.setRequestProperty("User-Agent", "speedtest-cli");

                                conn.connect();

                                try {
                                    if (conn.getResponseCode() == 200) {
                                        long end = System.currentTimeMillis();
                                        long elapsed = end - start;
                                        latencies.add(elapsed);
                                    } else {
                                        latencies.add((long) 3600000 / 1000);
                                    }
                                } finally {
                                    conn.disconnect();
                                }
                            }

                        }
                        long latencySum = 0l;
                        for (Long aLong : latencies) {
                            latencySum += aLong;
                        }

                        // The average uses integer division: samples 120, 95 and 3600 give 3815 /
                        // 3 = 1271, and 100, 101 and 101 give 302 / 3 = 100.
                        server.setLatencyMs(latencySum / sampleCount);
                        // Probe tasks finish in parallel, so the compare and both assignments
                        // happen under the outer instance's lock to keep bestLatency and
                        // bestServerId from the same server.
                        synchronized (GetServerInfoTask.this) {
                            if (server.getLatencyMs() < bestLatency) {
                                bestLatency = server.getLatencyMs();
                                bestServerId = server.getId();
                                // Called each time a lower average arrives, so it can fire several
                                // times per refresh, on the TaskManager thread and while the lock
                                // is held.
                                if (listener != null) {
                                    listener.onBestServerFound();
                                }
                            }
                        }
                    } catch (Exception e) {
                        server.setLatencyMs((long) 3600000 / 1000);
                    }
                }
            });
        }
        
    }

    /**
     * Notified when a server with a lower latency has been found.
     */
    public interface FindServerListener {

	    /**
	     * Runs on a TaskManager worker thread; getBestServerId already holds the new id when this
	     * is called.
	     */
	    void onBestServerFound();
    }
}
