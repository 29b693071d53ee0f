package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TChannelList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the bouquet list from an e2servicelist: one TChannelList per e2service, its name from
 * e2servicename and its reference (the key for the bouquet's channels) from e2servicereference.
 */
public class BouquetsContentHandler extends DefaultHandler {

	public ArrayList<TChannelList> bouquets;
	private TChannelList bouquet;
	private StringBuilder currentValue = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
		if(localName.equals("e2service")){
			bouquet = new TChannelList();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equals("e2servicereference")){
			bouquet.setChannels(currentValue.toString().trim());
		}
		if(localName.equals("e2servicename")){
			bouquet.setName(currentValue.toString().trim());
		}
		if(localName.equals("e2service")){
			// Stays null when the list holds no e2service.
			if(bouquets == null){
				bouquets = new ArrayList<TChannelList>();
			}
			bouquets.add(bouquet);
		}
	}
}
