package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TMovieSize;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the free space of the first disk from the about page's e2hddinfo: e2capacity and e2free,
 * as the box writes them (e.g. "465.8 GB"), shown as "free / capacity".
 */
public class FreeSpaceContentHandler extends DefaultHandler {

	public TMovieSize size;
	private String capacity = "";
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
		if(localName.equals("e2capacity")){
			capacity = currentValue.toString().trim();
		}
		// Only the first disk is read.
		if(localName.equals("e2free") && size == null){
			size = new TMovieSize();
			size.setSizeString(currentValue.toString().trim() + " / " + capacity);
		}
	}
}
