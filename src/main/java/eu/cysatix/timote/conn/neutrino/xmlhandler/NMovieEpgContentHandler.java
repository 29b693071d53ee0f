package eu.cysatix.timote.conn.neutrino.xmlhandler;

import eu.cysatix.timote.data.TMovieEpg;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Reads the XML file that lies beside a recording: epgtitle becomes the title, info1 and info2 the
 * description (one line each) and length the duration in minutes. getMovieEpg stays null when
 * none of these elements is found.
 */
public class NMovieEpgContentHandler implements ContentHandler {

	private StringBuilder currentValue = new StringBuilder();
	private TMovieEpg movieEpg;

	public TMovieEpg getMovieEpg() {
		return movieEpg;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = currentValue.toString().trim();
		if (localName.equals("epgtitle") || localName.equals("info1") || localName.equals("info2") || localName.equals("length")) {
			if (movieEpg == null) {
				movieEpg = new TMovieEpg();
			}
		}
		if (localName.equals("epgtitle")) {
			movieEpg.setTitle(value);
		}
		if ((localName.equals("info1") || localName.equals("info2")) && !value.isEmpty()) {
			// info2 follows info1 on its own line.
			movieEpg.setDescription(movieEpg.getDescription() == null ? value : movieEpg.getDescription() + "\n" + value);
		}
		if (localName.equals("length")) {
			movieEpg.setDuration(value + " min");
		}
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {

	}

	@Override
	public void ignorableWhitespace(char[] ch, int start,
			int length) throws SAXException {

	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		currentValue.setLength(0);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}

}
