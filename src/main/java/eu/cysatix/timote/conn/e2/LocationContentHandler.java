package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TMovieLocation;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the recording locations from e2locations: one TMovieLocation per e2location, whose path
 * is also its name.
 */
public class LocationContentHandler extends DefaultHandler {

	public ArrayList<TMovieLocation> locations;
	private StringBuilder currentValue = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equals("e2location")){
			// Stays null when the list holds no e2location.
			if(locations == null){
				locations = new ArrayList<TMovieLocation>();
			}
			TMovieLocation loc = new TMovieLocation();
			loc.setLocation(currentValue.toString().trim());
			loc.setLocationName(currentValue.toString().trim());
			locations.add(loc);
		}
	}
}
