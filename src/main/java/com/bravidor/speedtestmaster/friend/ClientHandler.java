/*
 * SAX handler that turns the downloaded config XML into one Client. Each parse starts a new Client
 * in startDocument. When an element's local name is "client", its attributes are copied into that
 * Client, and getClient returns the result after parsing.
 */
package com.bravidor.speedtestmaster.friend;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Reads the ip, lat, lon and isp attributes of the <client> element
public class ClientHandler extends DefaultHandler {

    private Client client;
    private String currentElement;

    public Client getClient() {
        return client;
    }

    @Override
    public void startDocument() {
        // A fresh Client per document keeps one parse's values out of the next; before any parse,
        // getClient returns null.
        client = new Client();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Attributes.getValue returns null for a missing attribute, so an absent lat or lon leaves
        // that field null. If the XML has several client elements, the last one wins.
        if (localName.equals("client")) {
              client.setIp(attributes.getValue("ip"));
              client.setLatitude(attributes.getValue("lat"));
              client.setLongitude(attributes.getValue("lon"));
              client.setIsp(attributes.getValue("isp"));
              
            
        }
      // Tracks the element being parsed; it is reset to null in endElement.
      currentElement = localName;
      
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        currentElement = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        
          
    }

    
    
  
}
