/*
 * Parses event XML through SAX callbacks into one TChannel per e2event element, collected in the
 * public bouquets list. startElement clears the text buffer and starts a new channel at each
 * e2event, characters fills the buffer, and endElement stores the text into fields by element
 * name. The time range and progress are computed only when an event id was read earlier and is not
 * "None"; otherwise "-" placeholders and zero progress are stored.
 */
package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class BouquetNowContentHandler implements ContentHandler {
	
	public ArrayList<TChannel> bouquets;
	/**
	 * This initial instance receives values for any event elements that appear before the first
	 * e2event start tag.
	 */
	private TChannel bouquet = new TChannel();
	private String currentValue;
	private long starttime , duration , currenttime;
	String	regex = "\\d+";
	Pattern pattern = Pattern.compile(regex);
	Matcher matcher = null;
	SimpleDateFormat tformat = new SimpleDateFormat("HH:mm");

	public BouquetNowContentHandler() {
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive in several chunks, so it is appended until the next startElement clears
		// it.
		currentValue += new String( ch, start, length );
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("e2eventid")){
			bouquet.setEpgLink(currentValue.trim());
		}			
		if(localName.equals("e2eventtitle")){
			bouquet.setActEpg(currentValue);
			bouquet.setTitle(currentValue);
		}
		if(localName.equals("e2eventdescription")){
			bouquet.setExttitle(currentValue);
		}
		if(localName.equals("e2eventdescriptionextended")){
			bouquet.setDesc(currentValue);
		}
		if(localName.equals("e2eventstart")){
			matcher = pattern.matcher(currentValue);		
			if(matcher.find()){
				starttime = Long.parseLong(matcher.group());
			}
		}
		
		if(localName.equals("e2eventduration")){
			matcher = pattern.matcher(currentValue);
			// The id check depends on e2eventid preceding this element within the event, since
			// bouquet holds whatever the id handler stored.
			if(matcher.find() && bouquet.getEpglink() != null &&  !bouquet.getEpglink().equals("None")){
				duration = Long.parseLong(matcher.group());
				Date date1 = new Date(starttime*1000);
				Date date2 = new Date((starttime+duration)*1000);
				
				// Epoch seconds are converted to milliseconds and shown as HH:mm in the default
				// time zone; a 20:15 start with duration 5400 gives "20:15 - 21:45".
				bouquet.setTime1(tformat.format(date1) + " - " + tformat.format(date2));
				bouquet.setTime2("-");
				bouquet.setNextEpg("-");
			}else {
				bouquet.setTime1("-");
				bouquet.setTime2("-");
				bouquet.setActEpg("-");
				bouquet.setTitle("-");
			}
			
		}
		
		if(localName.equals("e2eventcurrenttime")){
			matcher = pattern.matcher(currentValue);
			if(matcher.find() && bouquet.getEpglink() != null &&  !bouquet.getEpglink().equals("None")){
				currenttime = Long.parseLong(matcher.group());
				// Progress is the elapsed share of the duration: start 1000, current 1900 and
				// duration 3600 give 900 / 3600 * 100 = 25.
				int progress = (int) (((double) (currenttime-starttime)) / duration * 100);
				bouquet.setProgress(progress);
			}else{
				// Events without a usable id, or with no digits in the current time, show no
				// progress.
				bouquet.setProgress(0);
			}
		}

		if(localName.equals("e2eventservicereference")){
			// Colons become underscores and the last character is cut, so "1:0:1:" becomes
			// "1_0_1".
			bouquet.setChId(currentValue.replace(":", "_").substring(0, currentValue.length()-1));
			bouquet.setStream(currentValue);
			bouquet.setSingleEpg(currentValue);
		}
		if(localName.equals("e2eventservicename")){
			bouquet.setName(currentValue);

		}
		
		if(localName.equals("e2event")){
			// The list is created lazily and stays null when no e2event element has ended.
			if(bouquets == null){
				bouquets = new ArrayList<TChannel>();
			}
			bouquets.add(bouquet);
			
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
			bouquet = new TChannel();
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}

}
