/*
 * Collects the next event of each channel from a SAX parse of an e2eventlist. characters fills a
 * buffer that startElement clears, and endElement copies the finished text into the current
 * TChannel. Each closing e2event adds that TChannel to bouquets, which stays null when no event
 * comes.
 */
package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Second pass over a bouquet: one TChannel per e2event of the next events, in the bouquet's
 * order, with the next title and its time span ("HH:mm - HH:mm"); "-" where a channel has none.
 */
public class BouquetNextContentHandler extends DefaultHandler {

	public ArrayList<TChannel> bouquets;
	private TChannel bouquet = new TChannel();
	private StringBuilder currentValue = new StringBuilder();
	private long starttime;
	/**
	 * The first run of digits counts, so "1234 s" gives 1234.
	 */
	Pattern pattern = Pattern.compile("\\d+");
	Matcher matcher = null;
	/**
	 * Formats in the device's default time zone.
	 */
	SimpleDateFormat tformat = new SimpleDateFormat("HH:mm");

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
		if(localName.equals("e2event")){
			// Each event starts with "-" for time and title. These stay when its id is "None" or
			// its elements are missing.
			bouquet = new TChannel();
			bouquet.setTime2("-");
			bouquet.setNextEpg("-");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String v = currentValue.toString();
		if(localName.equals("e2eventid")){
			bouquet.setEpgLink(v.trim());
		}
		// The check reads the event id, so e2eventid must close before e2eventtitle for the title
		// to be kept.
		if(localName.equals("e2eventtitle") && bouquet.getEpglink() != null && !bouquet.getEpglink().equals("None")){
			bouquet.setNextEpg(v);
		}
		if(localName.equals("e2eventstart")){
			matcher = pattern.matcher(v);
			// No digits gives 0. The value waits in starttime until e2eventduration closes, so the
			// start must come before the duration.
			starttime = matcher.find() ? Long.parseLong(matcher.group()) : 0;
		}
		if(localName.equals("e2eventduration")){
			matcher = pattern.matcher(v);
			if(matcher.find() && bouquet.getEpglink() != null && !bouquet.getEpglink().equals("None")){
				long duration = Long.parseLong(matcher.group());
				// Seconds times 1000 gives milliseconds. In UTC, start 3600 and duration 5400 give
				// "01:00 - 02:30".
				bouquet.setTime2(tformat.format(new Date(starttime*1000)) + " - " + tformat.format(new Date((starttime+duration)*1000)));
			}
		}
		if(localName.equals("e2eventservicereference")){
			bouquet.setStream(v.trim());
		}
		if(localName.equals("e2eventservicename")){
			bouquet.setName(v);
		}
		if(localName.equals("e2event")){
			if(bouquets == null){
				bouquets = new ArrayList<TChannel>();
			}
			bouquets.add(bouquet);
		}
	}
}
