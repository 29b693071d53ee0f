/*
 * Builds a list of TSingleEpg entries from a SAX stream of prog elements, dropping programmes that
 * have already ended. The constructor fixes two things: the channel id stamped on every entry, and
 * whether the result is a search, which changes the time text. startElement resets the text buffer
 * and opens a new entry on prog. endElement fills the entry by element name. duration_min decides
 * keep, and the closing prog adds the entry if keep is set.
 */
package eu.cysatix.timote.conn.neutrino.xmlhandler;

import eu.cysatix.timote.data.TSingleEpg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class NSingleEpgContentHandler implements ContentHandler {

	
	private TSingleEpg singleepg;
	private long endtime;
	public ArrayList<TSingleEpg> epgs;
	private String currentValue;
	private String start;
	private boolean keep;
	private boolean isSearch;
	private String channelID;
	
	

	/**
	 * isSearch is unboxed here, so a null Boolean throws a NullPointerException.
	 */
	public NSingleEpgContentHandler(Boolean isSearch, String channelID) {
		this.isSearch = isSearch;
		this.channelID = channelID;
	}


	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentValue += new String(ch, start, length);
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException { 
		
		if (localName.equals("eventid")) {		
			singleepg.setEventID(currentValue);
			// The channel comes from the constructor, not from the XML.
			singleepg.setChannelID(channelID);
		}
		

		if (localName.equals("start_sec")) {
			singleepg.setStarttime(currentValue.trim());
		}
		if (localName.equals("start_t")) {
			this.start = currentValue;
		}
		if (localName.equals("date")) {
			
			
			
			// Takes the first three characters of the date text, so date must have at least three
			// characters. Any time set here is overwritten if stop_t closes later.
			singleepg.setTime(currentValue.substring(0,3)+" "+this.start);
			

			
		}
		
		
		if (localName.equals("stop_sec")) {	
			this.endtime = Long.parseLong(currentValue.trim());
			singleepg.setStopttime(currentValue.trim());
		}
		if (localName.equals("stop_t")) {
			
			SimpleDateFormat sf2 = new SimpleDateFormat("dd:MM HH:mm");
			// start_sec must already have been read for this entry. Its seconds are turned into
			// milliseconds for Date.
			Date startDate = new  Date(Long.parseLong(singleepg.getStarttime())*1000L);
			// Search results get the formatted start followed by " - " and the stop_t text. Other
			// lists get the formatted start alone.
			if (this.isSearch) { 
				singleepg.setTime(sf2.format(startDate)+" - " + currentValue.trim());
			}else{
				singleepg.setTime(sf2.format(startDate));
			}
			
		}
		// Uses endtime from stop_sec, so stop_sec must close before duration_min.
		if (localName.endsWith("duration_min")) {	
			
			long now = new Date().getTime();
			
			// only programmes that have not ended yet are kept
			if(now < (this.endtime*1000L)){
				// A programme ending exactly now is dropped, because the comparison is strict.
				this.keep = true;
			}else{
				this.keep = false;
			}			
					
		}

		if (localName.equals("description")) {
			singleepg.setText(currentValue);
			singleepg.setTitle(currentValue);
		}
		
		if (localName.equals("info1")) {
			singleepg.setExtTitle(currentValue);
		}
		
		if (localName.equals("info2")) {
			singleepg.setDescription(currentValue);
			
		}
		
		
		if (localName.equals("prog")) {
			// epgs stays null when the document has no prog element.
			if (epgs == null) {
				epgs = new ArrayList<TSingleEpg>();
			}
			
			if(this.keep){
				epgs.add(singleepg);
			}
						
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
		// Clearing at each start tag limits a value to the text of the element just closed.
		currentValue = "";
		if (localName.equals("prog")) {
			this.singleepg = new TSingleEpg();
		}
		

	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		

	}

}
