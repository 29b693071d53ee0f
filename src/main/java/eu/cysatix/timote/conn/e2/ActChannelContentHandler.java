/*
 * Parses event XML through SAX callbacks and builds one TActChannel per e2event element,
 * collecting them in the public channels list. startElement clears the text buffer and opens a new
 * channel at each e2event, characters fills the buffer, and endElement copies the buffered text
 * into the matching channel field. Time and progress values depend on sibling elements arriving in
 * document order: start before duration, and duration before remaining.
 */
package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TActChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ActChannelContentHandler implements ContentHandler {

	private TActChannel actChannel;
	private String currentValue;
	/**
	 * These values persist between endElement calls so that later sibling elements can use numbers
	 * parsed from earlier ones.
	 */
	private long starttime , duration , remaining;
	String	regex = "\\d+";
	Pattern pattern = Pattern.compile(regex);
	Matcher matcher = null;
	SimpleDateFormat tformat = new SimpleDateFormat("HH:mm");
	public ArrayList<TActChannel> channels;
	String none;
	String noneext;
	
	public ActChannelContentHandler(String none , String noneext) {
		this.none=none;
		this.noneext=noneext;
	}
	

	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so they are appended until the next
		// startElement resets the buffer.
		currentValue += new String( ch, start, length );
		
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("e2eventservicereference")){
			// Colons become underscores and the last character is dropped, so "1:0:1:" yields
			// "1_0_1".
			actChannel.setChid(currentValue.replace(":", "_").substring(0, currentValue.length()-1));
			actChannel.setStream(currentValue);
		}
		if(localName.equals("e2eventservicename")){
			// A name of one character or less after trimming falls back to the none text given to
			// the constructor.
			if(currentValue.trim().length() >1)actChannel.setCName(currentValue);
			else actChannel.setCName(none);
			
		}
		if(localName.equals("e2eventtitle")){
			actChannel.setOnAir(currentValue);
			actChannel.setExtTitle(currentValue);
		}
		if(localName.equals("e2eventdescription")){
			if(currentValue.trim().length() >1)actChannel.setDescription(currentValue.trim());
			else if(!actChannel.getOnAir().isEmpty())actChannel.setDescription("-");
			else actChannel.setDescription(noneext);
			}
		if(localName.equals("e2eventdescriptionextended")){
			// The extended text is kept only when the short description does not already contain
			// it; an empty value always counts as contained and gives "".
			if(!actChannel.getDescription().trim().contains(currentValue))actChannel.setExtDescription(currentValue);
			else actChannel.setExtDescription("");
			}
		if(localName.equals("e2eventstart")){
			matcher = pattern.matcher(currentValue);		
			// Only the first run of digits is used, and with no digits starttime keeps its
			// previous value.
			if(matcher.find()){
				starttime = Long.parseLong(matcher.group());
			}
		}
		
		if(localName.equals("e2eventduration")){
			matcher = pattern.matcher(currentValue);
			if(matcher.find()){
				duration = Long.parseLong(matcher.group());
				
				Date date1 = new Date(starttime*1000);
				Date date2 = new Date((starttime+duration)*1000);
				// Seconds are converted to milliseconds and shown as HH:mm in the default time
				// zone; a 20:15 start with duration 5400 gives "20:15 - 21:45".
				actChannel.setTime(tformat.format(date1) + " - " + tformat.format(date2));
			}
		}
		if(localName.equals("e2eventremaining")){
			matcher = pattern.matcher(currentValue);
			if(matcher.find()){
				remaining= Long.parseLong(matcher.group());
				// Elapsed share of the event: duration 3600 and remaining 900 give (3600 - 900) /
				// 3600 * 100 = 75.
				double progress = ((double) ((int) duration ) - ((int) remaining)) / duration * 100;
				actChannel.setProgres((int) progress);
			}
		}
		
		if(localName.equals("e2event")){
			// The list is created on the first finished event, so it stays null when the document
			// has no e2event.
			if(channels == null){
				channels = new ArrayList<TActChannel>();
			}
			channels.add(actChannel);
		}
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		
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
		currentValue = "";
		if(localName.equals("e2event")){
			actChannel = new TActChannel();
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		
	}

}
