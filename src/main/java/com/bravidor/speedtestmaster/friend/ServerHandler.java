package com.bravidor.speedtestmaster.friend;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects one Server per "server" element. getServers returns the live list, not
 * a copy.
 */
public class ServerHandler extends DefaultHandler {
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
        // Matches on localName, which SAX fills only when the parser is namespace-aware.
        if (localName.equals("server")) {
            currentServer = new Server();
            // Attributes.getValue returns null for an absent attribute, so any of these fields may
            // be null.
            currentServer.setHost(attributes.getValue("url"));
            currentServer.setId(attributes.getValue("lat"));
            currentServer.setSponsor(attributes.getValue("lon"));
            currentServer.setCc(attributes.getValue("name"));
            currentServer.setCountry(attributes.getValue("country"));
            currentServer.setName(attributes.getValue("cc"));
            currentServer.setLon(attributes.getValue("sponsor"));
            currentServer.setLat(attributes.getValue("id"));
            currentServer.setUrl(attributes.getValue("host"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("server")) {
            // Only servers with a non-empty "host" attribute are kept
            if (!TextUtils.isEmpty(currentServer.getUrl())) {
                servers.add(currentServer);
            }
            // Cleared so the finished server is not carried into the next element.
            currentServer = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
    }
}
