/*
 * Turns a location into a street address by calling the Google geocoding web service and reading
 * the first result's formatted_address. The request asks for Chinese (zh-CN) text, and any failure
 * returns an empty string instead of throwing.
 */
package com.bravidor.speedtestmaster.core;

import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtil {
    public static String getAddress(Location location) {
        HttpClient httpClient = new DefaultHttpClient();
        // The host can be overridden with the host.maps.google.com system property; coordinates go
        // in as latlng=latitude,longitude.
        String url = System.getProperty("host.maps.google.com", "http://maps.google.com")
                + "/maps/api/geocode/json?latlng=" + location
                .getLatitude
                        () + "," + location.getLongitude() + "&sensor=false&language=zh-CN";
        HttpGet request = new HttpGet(url);
        StringBuilder builder = new StringBuilder();
        String address = "";
        BufferedReader reader = null;
        try {
            // This blocks until the response is read, so callers must stay off the Android main
            // thread, where network calls are refused.
            HttpResponse httpResponse = httpClient.execute(request);
            InputStream instream = httpResponse.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
            // Lines are joined without separators, which does no harm to the JSON.
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            JSONObject json = new JSONObject(builder.toString());
            json.optString("status", "");
            JSONArray resultArray = json.getJSONArray("results");
            // An empty results array throws here, and the catch below leaves address as "".
            address = resultArray.getJSONObject(0).optString("formatted_address");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            // A new client is made per call, so shutting down its connection manager here releases
            // its connections on both the success and failure paths.
            httpClient.getConnectionManager().shutdown();
        }
        return address;
    }
}
