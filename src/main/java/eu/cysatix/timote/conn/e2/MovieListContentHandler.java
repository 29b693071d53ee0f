package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.data.TMovie;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the movies of an e2movielist, one TMovie per e2movie. The service reference is what
 * playing, streaming and deleting send; an e2filename that ends in '/' is a folder (type 1)
 * whose path, without that '/', is the directory to list next.
 */
public class MovieListContentHandler extends DefaultHandler {

	public ArrayList<TMovie> movies;
	private TMovie movie;
	private StringBuilder currentValue = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
		if(localName.equals("e2movie")){
			movie = new TMovie();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String v = currentValue.toString().trim();
		if(localName.equals("e2servicereference")){
			movie.setM3U(v);
			movie.setEpg(v);
			movie.setDelete(v);
		}
		if(localName.equals("e2title")){
			movie.setName(v);
		}
		if(localName.equals("e2description")){
			movie.setExttitle(v);
		}
		if(localName.equals("e2descriptionextended")){
			movie.setDesc(v);
		}
		if(localName.equals("e2servicename")){
			movie.setChannels(v);
		}
		if(localName.equals("e2length")){
			movie.setDuration(v);
		}
		if(localName.equals("e2filename")){
			movie.setFullPath(v);
			if(v.endsWith("/")){
				movie.setType(1);
				movie.setFullPath(v.substring(0, v.length()-1));
			}
		}
		if(localName.equals("e2movie")){
			// Stays null when the list holds no e2movie.
			if(movies == null){
				movies = new ArrayList<TMovie>();
			}
			movies.add(movie);
		}
	}
}
