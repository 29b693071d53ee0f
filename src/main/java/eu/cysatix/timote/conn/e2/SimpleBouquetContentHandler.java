package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TChannel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the channels of one bouquet, without EPG, from an e2servicelist: name and service
 * reference of each e2service.
 */
public class SimpleBouquetContentHandler extends DefaultHandler {

	public ArrayList<TChannel> bouquets;
	private TChannel bouquet;
	private StringBuilder currentValue = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
		if(localName.equals("e2service")){
			bouquet = new TChannel();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String v = currentValue.toString().trim();
		if(localName.equals("e2servicereference")){
			// Same forms as BouquetNowContentHandler: id with '_' and no final character, raw
			// reference for stream and single EPG.
			bouquet.setChId(v.replace(":", "_").substring(0, Math.max(v.length()-1, 0)));
			bouquet.setStream(v);
			bouquet.setSingleEpg(v);
		}
		if(localName.equals("e2servicename")){
			bouquet.setName(v);
		}
		if(localName.equals("e2service")){
			if(bouquets == null){
				bouquets = new ArrayList<TChannel>();
			}
			bouquets.add(bouquet);
		}
	}
}
