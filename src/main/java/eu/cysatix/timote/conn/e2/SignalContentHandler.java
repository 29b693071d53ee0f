package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TSignal;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads e2frontendstatus: e2snr (percent) into snr, e2snrdb (the whole dB) into sig, e2ber into
 * ber and e2acg (percent) into urc, the fields the satfinder shows for this GUI.
 */
public class SignalContentHandler extends DefaultHandler {

	public ArrayList<TSignal> signals;
	private TSignal signal;
	private StringBuilder currentValue = new StringBuilder();
	Pattern pattern = Pattern.compile("\\d+");

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
		if(localName.equals("e2frontendstatus")){
			signal = new TSignal();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The first run of digits counts, so "85 %" gives 85 and "12.50 dB" gives 12; none gives 0.
		Matcher m = pattern.matcher(currentValue);
		int v = m.find() ? Integer.parseInt(m.group()) : 0;
		if(localName.equals("e2snrdb")) signal.setSig(v);
		if(localName.equals("e2snr")) signal.setSnr(v);
		if(localName.equals("e2ber")) signal.setBer(v);
		if(localName.equals("e2acg")) signal.setUrc(v);
		if(localName.equals("e2frontendstatus")){
			if(signals == null){
				signals = new ArrayList<TSignal>();
			}
			signals.add(signal);
		}
	}
}
