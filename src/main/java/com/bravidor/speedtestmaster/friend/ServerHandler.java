/*
 * A SAX handler that turns each server element's attributes into a Server object. It collects
 * these into a list. startElement creates the pending server, and the matching endElement decides
 * whether to keep it, then clears it. Distance and latency are not set here, so they keep their
 * defaults of 0 and 3600.
 */
package com.bravidor.speedtestmaster.friend;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerHandler extends DefaultHandler {
    /**
     * The list is never cleared, not even in startDocument. Reusing one handler for a second parse
     * therefore appends to the first parse's results. getServers returns this same list, not a
     * copy.
     */
    private List<Server> servers = new ArrayList<Server>();
    private Server currentServer;

    public List<Server> getServers() {
        return servers;
    }

    @Override
    public void startDocument() {

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        // Attributes.getValue returns null for any attribute that is absent, so missing fields
        // stay null on the Server.
        if (localName.equals("server")) {
            currentServer = new Server();
            currentServer.setUrl(attributes.getValue("url"));
            currentServer.setLat(attributes.getValue("lat"));
            currentServer.setLon(attributes.getValue("lon"));
            currentServer.setName(attributes.getValue("name"));
            currentServer.setCountry(attributes.getValue("country"));
            currentServer.setCc(attributes.getValue("cc"));
            currentServer.setSponsor(attributes.getValue("sponsor"));
            currentServer.setId(attributes.getValue("id"));
            currentServer.setHost(attributes.getValue("host"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // This relies on the matching startElement having set currentServer. Servers that are null
        // or have an empty host are dropped. For example, a server element with no host attribute
        // is parsed but never added.
        if (localName.equals("server")) {
            // Only servers with a non-empty "host" attribute are kept
            if (!TextUtils.isEmpty(currentServer.getHost())) {
                servers.add(currentServer);
            }
            currentServer = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text content is ignored; only attributes carry server data.
        super.characters(ch, start, length);
    }
}
