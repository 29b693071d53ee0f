/*
 * Parses a timer list reply through SAX into TTimer objects, one per e2timer element. startElement
 * clears the text buffer and opens a new timer, characters collects text, and endElement stores it
 * through the setter matching the closing tag, adding the timer to ttimers when e2timer ends. Some
 * tags depend on earlier ones: e2description needs e2name and e2servicename, e2timeend uses the
 * start kept from e2timebegin, and e2state overwrites the status string set by e2disabled.
 */
package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class TimerContentHandler implements ContentHandler{
	private TTimer ttimer;
	private String currentValue;
	public ArrayList<TTimer> ttimers;
	SimpleDateFormat d_formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	SimpleDateFormat d_formatter2 = new SimpleDateFormat("HH:mm");
	String regex = "\\d+";
	Pattern pattern = Pattern.compile(regex);
	Matcher m = null;
	/**
	 * Kept outside the timer so that e2timeend can format the range; a begin tag without digits
	 * leaves the previous timer's value in place.
	 */
	private long starttime;
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split text into several calls, so the chunks are concatenated.
		currentValue += new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if(localName.equals("e2servicereference")){
			ttimer.setChannelID(currentValue.trim());
		}
		
		if(localName.equals("e2servicename")){
			ttimer.setChannelName(currentValue);
		}
		
		if(localName.equals("e2eit")){
			ttimer.setTimerID(currentValue);
		}
		
		if(localName.equals("e2name")){
			ttimer.setEventName(currentValue);
		}
		
		if(localName.equals("e2description")){
			ttimer.setTimerDescriptionString(currentValue);
			// Adds the channel in brackets once, so name "News" on channel "ChA" becomes "News
			// (ChA)". A name of one character, "NONE", or a name that already contains the channel
			// stays as it is.
			if(ttimer.getEventName().trim().length() > 1 && !ttimer.getEventName().trim().equals("NONE") && !ttimer.getEventName().contains(ttimer.getChannelName())){
				ttimer.setEventName(ttimer.getEventName() + " ("+ttimer.getChannelName()+")");
			}
		}
		
		if(localName.equals("e2disabled")){
			if(currentValue.trim().equals("0")){
				// Any text other than "0" counts as disabled.
				ttimer.setStatusString("wating");
			}else {
				ttimer.setStatusString("disabled");
			}
		}
		
		if(localName.equals("e2timebegin")){
			m = pattern.matcher(currentValue);
			if (m.find()) {
				starttime = Long.parseLong(m.group());
				ttimer.setStarttime(starttime);
			}
		}
		
		if(localName.equals("e2timeend")){
			m = pattern.matcher(currentValue);
			if (m.find()) {
				long endtime = Long.parseLong(m.group());
				ttimer.setEndtime(endtime);
				try{
					// Gives "dd-MM-yyyy HH:mm - HH:mm" in the default time zone; on failure the
					// trace is printed and the string stays unset.
					ttimer.setTimerTimeString(d_formatter.format(new Date(starttime * 1000)) + " - " + d_formatter2.format(new Date(endtime * 1000)));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		if(localName.equals("e2justplay")){
			// These integer tags use Integer.parseInt, so non-numeric text throws
			// NumberFormatException out of endElement and stops the parse.
			ttimer.setType((Integer.parseInt(currentValue.trim())));
		}
		
		if(localName.equals("e2afterevent")){
			ttimer.setAfterevent((Integer.parseInt(currentValue.trim())));
		}
			
        if(localName.equals("e2location")){
            ttimer.setLocation((currentValue.trim()));
		}
        
		if(localName.equals("e2state")){
			ttimer.setStatus((Integer.parseInt(currentValue.trim())));
			// The numeric text replaces the "wating" or "disabled" string set for e2disabled.
			ttimer.setStatusString(currentValue.trim());
		}
		
		if(localName.equals("e2repeated")){
			// "False" means no repeat; any other text must be an integer.
			if(!currentValue.trim().equals("False")){
				ttimer.setRepeat((Integer.parseInt(currentValue.trim())));
			}else{
				ttimer.setRepeat(0);
			}
		}
		
		if(localName.equals("e2timer")){
			// Covers replies that contain e2timer without an enclosing e2timerlist.
			if(ttimers == null){
				ttimers = new ArrayList<TTimer>();
			}
			ttimers.add(ttimer);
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
		// An e2timerlist without e2timer gives an empty list; a reply without one leaves it null.
		if(localName.equals("e2timerlist")){
			ttimers = new ArrayList<TTimer>();
		}
		if(localName.equals("e2timer")){
			ttimer = new TTimer();
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		
	}
}
