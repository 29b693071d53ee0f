/*
 * Parses an EPG reply through SAX into a list of TSingleEpg entries, one per e2event element.
 * startElement clears the text buffer and opens a fresh entry at each e2event, characters appends
 * text, and endElement copies the buffered text into the matching setter, adding the entry to epgs
 * when e2event closes. Several tags read fields that earlier tags set, so within an event the
 * start must come before the duration, the title before the description, and the duration before
 * the service name.
 */
package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TSingleEpg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class SingleEpgContentHandler implements ContentHandler{

	private TSingleEpg singleepg;
	private String currentValue;
	/**
	 * Seconds from the last e2eventstart; the value survives across events, so a start tag without
	 * digits reuses the previous event's value.
	 */
	private long starttime;
	
	String regex = "\\d+";
	Pattern pattern = Pattern.compile(regex);
	Matcher m = null;
	/**
	 * Both formatters use the default time zone; tformat builds the start label and tformat2 the
	 * stop time appended in search mode.
	 */
	SimpleDateFormat tformat = new SimpleDateFormat("dd.MM HH:mm");
	SimpleDateFormat tformat2 = new SimpleDateFormat("HH:mm");

	/**
	 * Stays null when the reply holds no e2event.
	 */
	public ArrayList<TSingleEpg> epgs;
	Boolean isSearch = false;
	
	/**
	 * The initial entry gives tags outside any e2event a target; search switches on the stop time
	 * in the time label.
	 */
	public SingleEpgContentHandler(Boolean search) {
		singleepg = new TSingleEpg();
		isSearch = search;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Character data may arrive in several chunks, so it is appended rather than assigned.
		currentValue += new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("e2eventid")) {
			singleepg.setEventID(currentValue);
		}
		if (localName.equals("e2eventstart")) {
			// The first run of digits is taken as epoch seconds, e.g. text " 3600 " gives 3600 and
			// a Date of 3600000 ms.
			m = pattern.matcher(currentValue);
			if (m.find()) {
				starttime = Long.parseLong(m.group());
			}
			Date time = new Date(starttime * 1000);
			singleepg.setTime(tformat.format(time));
			singleepg.setStarttime(starttime+"");
		}
		if (localName.equals("e2eventduration")) {
			m = pattern.matcher(currentValue);
			long duration = 0;
			if (m.find()) {
				duration = Long.parseLong(m.group());
			}
			// Reads the start back from the entry, so e2eventstart must come first; start 3600
			// with duration 1800 gives stop 5400.
			long start = Long.parseLong(singleepg.getStarttime());
			
			singleepg.setStopttime((start+duration)+"");
		}
		if (localName.equals("e2eventtitle")) {
			singleepg.setTitle(currentValue);
		}
		if (localName.equals("e2eventdescription")) {
			singleepg.setExtTitle(currentValue);
			singleepg.setText(" "+singleepg.getTitle());
		}
		if (localName.equals("e2eventdescriptionextended")) {
			singleepg.setDescription(currentValue);
		}
		if (localName.equals("e2eventservicereference")) {
			singleepg.setChannelID(currentValue);
		}
		if (localName.equals("e2eventservicename")){
			singleepg.setChannelName(currentValue);
			if (isSearch) {
				// Turns "dd.MM HH:mm" into "dd.MM HH:mm - HH:mm", using the stop seconds times
				// 1000.
				singleepg.setTime(singleepg.getTime() + " - " + tformat2.format(Long.parseLong(singleepg.getStopttime())*1000));
			}
		}
		if (localName.equals("e2event")) {
			if(epgs == null){
				epgs = new ArrayList<TSingleEpg>();
			}
			epgs.add(singleepg);
		}
			
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)throws SAXException {
		
	}

	@Override
	public void processingInstruction(String target, String data)throws SAXException {
		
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
		currentValue = "";
		if (localName.equals("e2event")) {
			singleepg = new TSingleEpg();
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		
	}
}
