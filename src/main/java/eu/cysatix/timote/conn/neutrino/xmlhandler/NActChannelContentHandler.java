/*
 * Builds one TActChannel per prog element of a SAX stream and keeps the entry that is on air in
 * current. For each element, startElement clears the text buffer and characters appends to it.
 * endElement then copies the buffered text into the open entry according to the element's local
 * name. The start_sec, stop_sec and start_t values are held in handler fields, because later
 * elements need them: start_t is used when stop_t closes, and the two times are used when
 * duration_min closes. Closing a prog appends the entry to channels and marks it as current when
 * it is on air.
 */
package eu.cysatix.timote.conn.neutrino.xmlhandler;

import eu.cysatix.timote.data.TActChannel;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Turns each prog element into a TActChannel and keeps the one whose start and stop times enclose
 * the current clock in the field current.
 */
public class NActChannelContentHandler implements ContentHandler {

	private String currentValue;
	public ArrayList<TActChannel> channels;
	private TActChannel actChannel;
	/**
	 * Both hold seconds and are multiplied by 1000 before being compared with the clock in
	 * milliseconds.
	 */
	private long starttime;
	private long endtime;

	// the programme that is currently on air
	public TActChannel current;
	
	private String start;
	/**
	 * Set when duration_min closes and read when prog closes, so it only matches the current entry
	 * if duration_min comes before the end of prog.
	 */
	private boolean onAir;
		

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The chunks since the latest start tag are joined, and endElement reads them as the value
		// of the element just closed.
		currentValue += new String(ch, start, length);

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("eventid")) {
			actChannel.setChid(currentValue);
		}
		if (localName.equals("start_sec")) {
			this.starttime = Long.parseLong(currentValue);
		}
		// Held until stop_t closes, where the two texts are trimmed and joined as start - stop.
		if (localName.equals("start_t")) {
			this.start = currentValue;
		}
		if (localName.equals("stop_sec")) {
			this.endtime = Long.parseLong(currentValue);
		}
		if (localName.equals("stop_t")) {
			actChannel.setTime(this.start.trim()+" - "+currentValue.trim());
		}
		if (localName.endsWith("duration_min")) {

			
			// Progress example: a programme that started 30 minutes ago with duration_min 60 gives
			// 1,800,000 / 3,600,000 * 100 = 50. The value is negative before the start and above
			// 100 after the end.
			long now = new Date().getTime();
			
			// Both bounds are strict, so a programme is not on air at the exact second it starts
			// or ends.
			if((this.starttime*1000L) < now && now< (this.endtime*1000L)){
				this.onAir = true;
			}else{
				this.onAir = false;
			}
			
		
			// elapsed share of the programme in percent
			actChannel.setProgres((int)((double)(now-(starttime*1000L)) / (Integer.parseInt(currentValue)*60*1000) * 100.0));
		}
		if (localName.equals("description")) {
			actChannel.setCName("-");
		}
		if (localName.equals("description")) {
			actChannel.setOnAir(currentValue);
			actChannel.setExtTitle(currentValue);
		}
		if (localName.equals("info1")) {
			actChannel.setDescription(currentValue);
		}
		if (localName.equals("info2")) {
			actChannel.setExtDescription(currentValue);
			
		}
		if (localName.equals("prog")) {
			// channels stays null if the document has no prog element.
			if (channels == null) {
				channels = new ArrayList<TActChannel>();
			}
			
			// If several programmes are on air, the last one closed wins current.
			if(this.onAir){
				this.current=actChannel;
			}

			channels.add(actChannel);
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
		// Each start tag empties the buffer, so an element's value is only the text after its own
		// start tag.
		currentValue = "";
		if (localName.equals("prog")) {
			this.actChannel = new TActChannel();
		}
	
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}

}
