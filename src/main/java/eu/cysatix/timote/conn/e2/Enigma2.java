/*
 * Implements the IConn connection interface against a receiver's HTTP web interface, mostly under
 * /web/ paths. Most readers follow one pattern: set the SAX driver, attach a content handler to an
 * XMLReader, call fetchUrlWithReturnCode so the shared HttpClient loads the page, then parse
 * hClient.getBytes() and return what the handler collected. Commands such as zapping, timers, key
 * presses and messages are plain GET requests whose result is the boolean from
 * fetchUrlWithReturnCode. Response data is read back from the shared HttpClient after a fetch, so
 * that fetch must finish first; fetchUrlWithReturnCode blocks for this, while fetchUrl does not.
 * The capability methods return fixed flags.
 */
package eu.cysatix.timote.conn.e2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import eu.cysatix.timote.conn.HttpClient;
import eu.cysatix.timote.conn.IConn;
import eu.cysatix.timote.data.TActChannel;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.data.TChannelEpg;
import eu.cysatix.timote.data.TChannelList;
import eu.cysatix.timote.data.TMovie;
import eu.cysatix.timote.data.TMovieEpg;
import eu.cysatix.timote.data.TMovieLocation;
import eu.cysatix.timote.data.TMovieSize;
import eu.cysatix.timote.data.TProfile;
import eu.cysatix.timote.data.TSignal;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.helper.IntentFactory;
import eu.cysatix.timote.helper.ProfileHandler;
import eu.cysatix.timote.helper.Utils;
import eu.cysatix.timote.tiMote;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Enigma2 implements IConn{
	
	static Enigma2 instance;
	/**
	 * Written by the worker thread in fetchUrlWithReturnCode and read after that thread is joined,
	 * so it holds the outcome of the latest synchronous fetch.
	 */
	Boolean lastFetchOk = false;
	
	
	ProfileHandler myPH = tiMote.getProfileHandlerInstance();
	/**
	 * Shared HttpClient singleton. Fetches here go through it, and callers read the response bytes
	 * or text back from it once a fetch has completed.
	 */
	HttpClient hClient = HttpClient.getInstance();
	
	//Constructor
	public Enigma2 (){		
	}
	
    /**
     * Returns the stored instance if one is set, otherwise a fresh Enigma2.
     */
    public static Enigma2 getInstance (){    	   
			return instance != null ? instance : new Enigma2();   		
    }
	
    /**
     * Loads the bouquet list from /web/getservices with no sRef and parses it with
     * BouquetsContentHandler. On a SAX or IO error the exception is printed only in debug mode,
     * and the handler's bouquets field is returned as it stands after the failed parse.
     */
    @Override
	public ArrayList<TChannelList> getChannellist() {
		
		String url = "/web/getservices";
		
		BouquetsContentHandler chach = null;
						
		try {
				
			// XMLReaderFactory reads the org.xml.sax.driver property to choose its parser class,
			// so it must be set before createXMLReader; it selects the XmlPull SAX2 driver.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
				
			chach = new BouquetsContentHandler();
				
			xmlReader.setContentHandler(chach);
			
			this.fetchUrlWithReturnCode(url.replace("\"", "%22").replace(" ", "%20"));
									
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());
	        
	        // Parsing starts only after fetchUrlWithReturnCode has joined its worker thread, so
	        // getBytes is read after the request has finished.
	        xmlReader.parse(new InputSource(is));
		} catch (SAXException e) {
			 if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {
			if(tiMote.debug)e.printStackTrace();
		}
				
		// Null only when the handler was never built, for example when createXMLReader throws a
		// SAXException.
		return chach!=null?chach.bouquets:null;
	}

	/**
	 * Requests /web/epgnow for the given bouquet reference and parses it with
	 * BouquetNowContentHandler. Error handling and the null result are the same as in
	 * getChannellist. The bouquet argument must not be null, because replace is called on it and
	 * only SAX and IO exceptions are caught.
	 */
	@Override
	public ArrayList<TChannel> getChannels(String bouquet) {
		
		BouquetNowContentHandler chach = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			
			chach = new BouquetNowContentHandler();
			
			xmlReader.setContentHandler(chach);
			
			// Only double quotes and spaces are escaped by hand, so a reference such as FROM
			// BOUQUET "x.tv" is sent as FROM%20BOUQUET%20%22x.tv%22. Other reserved characters
			// pass through unchanged.
			this.fetchUrlWithReturnCode("/web/epgnow?bRef=" + bouquet.replace("\"", "%22").replace(" ", "%20"));									
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());
	        
	        xmlReader.parse(new InputSource(is));			    
		} catch (SAXException e) {
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {
			if(tiMote.debug)e.printStackTrace();
		}
		
		return chach!=null?chach.bouquets:null;
	}
	
	/**
	 * Lists the services inside one bouquet via /web/getservices?sRef=..., parsed by
	 * SimpleBouquetContentHandler.
	 */
	@Override
	public ArrayList<TChannel> getSimpleChannels(String bouquet) {
		
		SimpleBouquetContentHandler chach = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			
			chach = new SimpleBouquetContentHandler();
			
			xmlReader.setContentHandler(chach);
			
			this.fetchUrlWithReturnCode("/web/getservices?sRef=" + bouquet.replace("\"", "%22").replace(" ", "%20"));									
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());
	        
	        xmlReader.parse(new InputSource(is));			    
		} catch (SAXException e) {
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {
			if(tiMote.debug)e.printStackTrace();
		}		
		
		return chach!=null?chach.bouquets:null;
	}

	/**
	 * Requests /web/epgnext for the bouquet reference and returns the list that
	 * BouquetNextContentHandler builds.
	 */
	@Override
	public ArrayList<TChannel> getBouquetNextEPG(String bouquet, ArrayList<TChannel> myList) {
BouquetNextContentHandler chach = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			
			chach = new BouquetNextContentHandler();
			
			xmlReader.setContentHandler(chach);
			
			this.fetchUrlWithReturnCode("/web/epgnext?bRef=" + bouquet.replace("\"", "%22").replace(" ", "%20"));									
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());
	        
	        xmlReader.parse(new InputSource(is));			    
		} catch (SAXException e) {
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {
			if(tiMote.debug)e.printStackTrace();
		}
		
		return chach.bouquets!=null?chach.bouquets:null;
	}

	@Override
	public void powerAction(int ID, int status, int cec) {
		// Boolean.parseBoolean accepts only the text "true", so an int such as 1 turns into false.
		// The request sent is the entry for ID in the power map that PowerMenu returns.
		this.fetchUrlWithReturnCode(PowerMenu(Boolean.parseBoolean(status +""), Boolean.parseBoolean(cec + "")).get(ID));

	}

	@Override
	public Intent getStreamingIntent(String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		
		String uriString = tiMote.getProfileHandlerInstance().getProfileBaseStreamUrl() + "/" + url;
		
		intent.setDataAndType(Uri.parse(uriString), "video/*");
		return intent;
	}

	/**
	 * Points a video viewer at the receiver's /file endpoint. Only spaces are escaped, so /hdd/a
	 * b.ts is sent as file=/hdd/a%20b.ts.
	 */
	@Override
	public Intent getFileIntent(String data, Context ctx) {
		
		String filePath = data.replace(" ", "%20");
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		String url = tiMote.getProfileHandlerInstance().getProfileBaseUrl() + "/file?file=" + filePath;
		
		intent.setDataAndType(Uri.parse(url), "video/*");
		
		return intent;
	}
	
	@Override
	public Intent imdbIntent(String title) {
		return IntentFactory.getIMDbApp(title);
	}
	
	/**
	 * Both flags on gives mode=all, only OSD gives mode=osd, and only TV gives mode=video. With
	 * both off the URL stays empty and loadBitmap gets that empty path. Neither Boolean may be
	 * null, because the if conditions unbox them.
	 */
	@Override
	public Bitmap getScreenshot(Boolean withTV, Boolean withOSD) {
		String url = "";
		
		if(withOSD && withTV)
			url = "/grab?mode=all&format=jpg&filename=/tmp/timotess";
		else if(withOSD)
			url = "/grab?mode=osd&format=jpg&filename=/tmp/timotess";
		else if(withTV)
			url = "/grab?mode=video&format=jpg&filename=/tmp/timotess";
		
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    
	    // A sample size of 1 decodes the JPEG at full resolution, with no downscaling.
	    bmOptions.inSampleSize = 1;
	    
		return hClient.loadBitmap(url, bmOptions);
	}
	
	@Override
	public Intent sharingIntent(String title) {
		return null;
	}

	/**
	 * These capability flags each return a constant and read no state.
	 */
	@Override
	public Boolean isProvidingChannelEPGLong() {
		return true;
	}

	@Override
	public Boolean isProvidingMovieEPGLong() {
		return true;
	}

	@Override
	public Boolean showTimerDialogFromEPG() {
		return false;
	}

	@Override
	public Boolean isAbleToSwitchFromRadioToTV() {
		return false;
	}

	/**
	 * Callers that unbox this result must check for null first, since it is always null.
	 */
	@Override
	public Boolean getMode() {
		return null;
	}

	@Override
	public void setMode(boolean radioEnabled) {
		
	}

	@Override
	public Boolean isProvidingTVRinOneButton() {
		return false;
	}
	
	@Override
	public Boolean isProvidingAlternativeRCMap() {
		return true;
	}
	
	/**
	 * FreeSpaceContentHandler reads the free space from the /web/about page, and the location
	 * argument does not change the request. Unlike the list readers, this never returns null: a
	 * missing handler or size yields an empty TMovieSize.
	 */
	@Override
	public TMovieSize getFreeSpace(String location){
		
		TMovieSize mysize = new TMovieSize();
		
		FreeSpaceContentHandler chach = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			
			chach = new FreeSpaceContentHandler();
			
			xmlReader.setContentHandler(chach);
			
			this.fetchUrlWithReturnCode("/web/about");									
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());
	        
	        xmlReader.parse(new InputSource(is));			    
		} catch (SAXException e) {
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {
			if(tiMote.debug)e.printStackTrace();
		}
		
		return chach!=null&&chach.size!=null?chach.size:new TMovieSize();
	}

	/**
	 * With a directory it requests /web/movielist?dirname=...; with null it requests the
	 * receiver's default list. The escaping runs over the whole URL after concatenation, which
	 * leaves the fixed part unchanged because it has no spaces or quotes.
	 */
	@Override
	public ArrayList<TMovie> getMovies(String movieDir) {
		
		MovieListContentHandler movch = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();			
			movch = new MovieListContentHandler();			
			xmlReader.setContentHandler(movch);
			
			if(movieDir != null){
				this.fetchUrlWithReturnCode(("/web/movielist?dirname=" + movieDir).replace(" ", "%20").replace("\"", "%22"));
			}else{
				this.fetchUrlWithReturnCode("/web/movielist");
			}
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());	        	        
	        xmlReader.parse(new InputSource(is));
		} catch (SAXException e) {		
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {			
			if(tiMote.debug)e.printStackTrace();
		}		
		
		return movch!=null?movch.movies:null;
	}

	/**
	 * Parses /web/getlocations into TMovieLocation entries with LocationContentHandler.
	 */
	@Override
	public ArrayList<TMovieLocation> getMovieLocations() {
		LocationContentHandler chach = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			
			chach = new LocationContentHandler();
			
			xmlReader.setContentHandler(chach);
			
			this.fetchUrlWithReturnCode("/web/getlocations");									
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());
	        
	        xmlReader.parse(new InputSource(is));			    
		} catch (SAXException e) {
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {
			if(tiMote.debug)e.printStackTrace();
		}
		
		return chach.locations!=null?chach.locations:null;
	}
	
	/**
	 * Fetches /web/timerlist and returns TimerContentHandler's timers; ctx and archive do not
	 * alter the request.
	 */
	@Override
	public ArrayList<TTimer> getTimer(Context ctx, Boolean archive) {
		
		TimerContentHandler tich = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();			
			tich = new TimerContentHandler();			
			xmlReader.setContentHandler(tich);
			this.fetchUrlWithReturnCode("/web/timerlist");
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());	        	        
	        xmlReader.parse(new InputSource(is));
		} catch (SAXException e) {		
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {			
			if(tiMote.debug)e.printStackTrace();
		}
				
		return tich!=null?tich.ttimers:null;
	}
	
	/**
	 * Reads the tuned service from /web/getcurrent, passing both strings to
	 * ActChannelContentHandler's constructor. The first parsed entry is returned, so the handler
	 * must have produced at least one.
	 */
	@Override
	public TActChannel getActChannel(String none, String noneext) {
		ActChannelContentHandler achch = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			
			achch = new ActChannelContentHandler(none, noneext);
			
			xmlReader.setContentHandler(achch);
			
			this.fetchUrlWithReturnCode("/web/getcurrent");									
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());
	        
	        xmlReader.parse(new InputSource(is));			    
		} catch (SAXException e) {
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {
			if(tiMote.debug)e.printStackTrace();
		}
		
		return achch!=null?achch.channels.get(0):null;
	}

	/**
	 * Reads /web/signal and returns the first parsed TSignal, or null when the handler or its list
	 * is null.
	 */
	@Override
	public TSignal getSignal() {
		SignalContentHandler sch = null;
		
		try {
			
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			
			sch = new SignalContentHandler();
			
			xmlReader.setContentHandler(sch);
			
			this.fetchUrlWithReturnCode("/web/signal");									
			
			// Parse the xml-data from our URL.				      	
	        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());
	        
	        xmlReader.parse(new InputSource(is));			    
		} catch (SAXException e) {
			if(tiMote.debug)e.printStackTrace();
		} catch (IOException e) {
			if(tiMote.debug)e.printStackTrace();
		}
		
		return sch!=null&&sch.signals!=null?sch.signals.get(0):null;
	}
	
	/**
	 * With search false it fetches the EPG of one service reference; with search true it runs a
	 * text search on srch. The flag is also passed to SingleEpgContentHandler. In both branches a
	 * null epgs list becomes an empty list, so once the handler exists the result is non-null.
	 * search must not be null, because the if condition unboxes it.
	 */
	@Override
	public ArrayList<TSingleEpg> getSingleEpg(String serviceName, String service, Boolean search, String srch) {
		
		Boolean error = false;
		
		SingleEpgContentHandler chach = null;
		
		ArrayList<TSingleEpg> list;
		
		if(!search){		
			try{
			
				System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");		
				XMLReader xmlReader = XMLReaderFactory.createXMLReader();			
				chach = new SingleEpgContentHandler(search);			
				xmlReader.setContentHandler(chach);
				this.fetchUrlWithReturnCode("/web/epgservice?sRef=" + service.replace("\"", "%22").replace(" ", "%20"));									
				
				// Parse the xml-data from our URL.				      	
		        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());		        		        
		        xmlReader.parse(new InputSource(is));
			} catch (SAXException e) {		
				error=true;
				if(tiMote.debug)e.printStackTrace();
			} catch (IOException e) {	
				error=true;
				if(tiMote.debug)e.printStackTrace();
			}
			list = chach.epgs!=null?chach.epgs:error?new ArrayList<TSingleEpg>():new ArrayList<TSingleEpg>();

		}else{
			try{
				
				System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");		
				XMLReader xmlReader = XMLReaderFactory.createXMLReader();			
				chach = new SingleEpgContentHandler(search);			
				xmlReader.setContentHandler(chach);
				// URLEncoder form-encodes, turning spaces into '+', and those are rewritten as
				// %20; a literal '+' has already become %2B, so it is not touched. For example,
				// "news at 8" becomes news%20at%208.
				this.fetchUrlWithReturnCode("/web/epgsearch?search=" + URLEncoder.encode(srch, "UTF-8").replace("+", "%20"));
								
				// Parse the xml-data from our URL.				      	
		        ByteArrayInputStream is  = new ByteArrayInputStream(hClient.getBytes());		        		        
		        xmlReader.parse(new InputSource(is));
			} catch (SAXException e) {		
				error=true;
				if(tiMote.debug)e.printStackTrace();
			} catch (IOException e) {	
				error=true;
				if(tiMote.debug)e.printStackTrace();
			}
			list = chach.epgs!=null?chach.epgs:error?new ArrayList<TSingleEpg>():new ArrayList<TSingleEpg>();
		}
		
		return list;
	}

	/**
	 * Map 1 selects the alternative key map; 0 and any other value use the default map. The key's
	 * URL is fetched synchronously, any exception is discarded, and message 1 is then sent to
	 * msgHandler whether or not the request worked.
	 */
	@Override
	public void Buttonpress(int id, Handler msgHandler, int map) {		
		
		HashMap<Integer, String> rcMap;

		switch(map){
			case 0: rcMap = UrlStoreEnigma2.getRCMap();break;
			case 1: rcMap = UrlStoreEnigma2.getRCMap2();break;
			default: rcMap = UrlStoreEnigma2.getRCMap();break;
		}
		
		String url = rcMap.get(id);
		
		try {
			fetchUrlWithReturnCode(url);
		} catch (Exception e) {
		}		
		msgHandler.sendEmptyMessage(1);
	}

	@Override
	public void sendMessage(String msg, Boolean popup) {
		// The text is percent-encoded, so the fixed parameters are unaffected; type and timeout
		// are always 1 and 5.
		try {
			// A message such as "Hello world" is sent as Hello%20world.
			String text = URLEncoder.encode(msg, "UTF-8").replace("+", "%20");
			fetchUrlWithReturnCode("/web/message?text=" + 
										text +"&type=1&timeout=5");
		} catch (Exception e) {
			if(tiMote.debug)e.printStackTrace();
		}
	}

	/**
	 * A timer ID of two or more characters, such as "12345", selects timeraddbyeventid with
	 * service, event ID and directory. A null ID or one of at most one character instead creates a
	 * timer from explicit begin and end times, repeat, name, type and after-event values.
	 */
	@Override
	public Boolean sendTimer(TTimer timer) {
		Boolean b = false;
		
		if(timer.getTimerID()!=null&&timer.getTimerID().length()>1){
			try {
				b = this.fetchUrlWithReturnCode(String.format("/web/timeraddbyeventid?&sRef=%1$s&eventid=%2$s&dirname=%3$s",
						timer.getChannelID(), timer.getTimerID(), timer.getLocation()));
			} catch (Exception e) {
				if(tiMote.debug)e.printStackTrace();
			}
		}else{			
			// In a query string '+' decodes to a space, so every '+' in the finished URL becomes
			// %2B and is kept as a literal plus; spaces become %20.
			b = this.getInstance().fetchUrlWithReturnCode(String.format("/web/timeradd?sRef=%1$s&repeated=%2$s&begin=%3$s&end=%4$s&name=%5$s&description=NONE&dirname=%6$s&eit=0&disabled=0&justplay=%7$s&afterevent=%8$s", 
													timer.getChannelID(), timer.getRepeat() +"", timer.getNewstarttime(), timer.getNewendtime(),
													Utils.escapeQueryText(timer.getEventName()), timer.getLocation(), timer.getType(), timer.getAfterevent()).replace("+", "%2B").replace(" ", "%20"));
		}
		return b;
	}
	
	@Override
	public Boolean inStandby() {
		return true;
	}

	@Override
	public HashMap<Integer, String> getRCMap() {		
		return UrlStoreEnigma2.getRCMap();
	}

	/**
	 * A description that is empty or one character after trimming is set to "NONE" on the timer
	 * object itself, and the full event name is kept. Otherwise the name is cut at the first '('
	 * and trimmed, so "Movie (HD)" becomes "Movie". A name of one character or less is sent as
	 * "NONE". The old begin, end and channel identify the timer being replaced, and
	 * deleteOldOnSave=1 goes with them.
	 */
	@Override
	public Boolean editTimer(TTimer timer) {
		
		String fallbackName = "NONE";
		String name;
		
		if(timer.getTimerDescriptionString().trim().length() <= 1){
			timer.setTimerDescriptionString("NONE");
			name = timer.getEventName();
		
		}else{
			name = timer.getEventName().split("\\(")[0].trim();
		}
		
		return this.getInstance().fetchUrlWithReturnCode(String.format("/web/timerchange?sRef=%1$s&repeated=%2$s&begin=%3$s&end=%4$s&name=%5$s&description=%6$s&dirname=%7$s&eit=%8$s&disabled=0&justplay=%9$s&afterevent=%10$s&beginOld=%11$s&endOld=%12$s&channelOld=%13$s&deleteOldOnSave=1", 
				timer.getNewChannelID(), timer.getRepeat() +"", timer.getNewstarttime(), timer.getNewendtime(),
				Utils.escapeQueryText(name.length()>1?name:fallbackName), Utils.escapeQueryText(timer.getTimerDescriptionString()), timer.getLocation(),
				timer.getTimerID(), timer.getType(), timer.getAfterevent(), timer.getStarttime(), timer.getEndtime(), timer.getChannelID()).replace("+", "%2B").replace(" ", "%20"));																							
	}

	/**
	 * Success needs both a completed fetch and a response body containing "True". The body is read
	 * from the shared client right after the synchronous fetch returns.
	 */
	@Override
	public Boolean deleteTimer(TTimer timer) {
		
		Boolean deleted = false, fetched = false;
				
		fetched = this.fetchUrlWithReturnCode (String.format("/web/timerdelete?sRef=%1$s&begin=%2$s&end=%3$s",
				timer.getChannelID(), timer.getStarttime(), timer.getEndtime()));
		
		if(fetched){
			deleted = (hClient.getPageContentString().contains("True") ? true : false);
		}
		
		return deleted;
	}

	@Override
	public Boolean deleteMovie(String data) {
		// Spaces and quotes in the movie reference are escaped before it is sent.
		return this.fetchUrlWithReturnCode("/web/moviedelete?sRef=" + data.replace(" ", "%20").replace("\"", "%22"));
	}
	
	@Override
	public Boolean zapto(TChannel channel) {
		// The service reference from getStream() is appended as it is.
		return this.fetchUrlWithReturnCode("/web/zap?sRef=" + channel.getStream());
	}

	@Override
	public void VolUp() {
		// Volume keys use the asynchronous fetchUrl, so this returns before the request completes
		// and reports no result.
		fetchUrl ("/web/remotecontrol?command=115");		
	}

	@Override
	public void VolDown() {
		fetchUrl ("/web/remotecontrol?command=114");		
	}

	/**
	 * Returns the fixed power-action map whatever the two arguments are.
	 */
	@Override
	public HashMap<Integer, String> PowerMenu(Boolean inStandby, Boolean cec) {
		
		return UrlStoreEnigma2.getPMMap();

	}

	/**
	 * Reports through the handler: 1 when /web/about answered with a page containing e2abouts or
	 * exceptions, 2 when some other reply came back, 0 when the fetch failed. A null profile gets
	 * 0 at once on the calling thread; every other case runs on a background thread.
	 */
	@Override
	public void conCheck(final Handler handler, int timeout, final TProfile prof) {
		
		if(prof == null){
			handler.sendEmptyMessage(0);
			return;
		}
		
		// The key is captured before the thread starts, so the later comparison uses the profile
		// that was actually checked.
		final int profileKey = prof.key;
			
		new Thread() {
	        public void run() {
	        	
	        	Boolean responded = false, otherReply = false;
	        	
	        	responded = fetchUrlWithReturnCode("/web/about");	        	
	        		        	
	        	// a response that is neither an about page nor an exception is reported separately
	        	if(responded && !hClient.getPageContentString().contains("e2abouts") &&
	        					 !hClient.getPageContentString().contains("exceptions")){
	        		otherReply = true;
	        		responded = false;
	        	}
	        			     
	          	// A message is sent only if the checked profile is still the active one. A slow
	          	// check for a profile that is no longer active sends no message.
	          	if(profileKey==tiMote.getProfileHandlerInstance().getActProfile().key){

	          		if (responded){
	          		      handler.sendEmptyMessage(1);      	
	          		}else if(otherReply){
	          			handler.sendEmptyMessage(2);
	          		}else{
	          			handler.sendEmptyMessage(0);
	          		}            	
	            }	          
	        }
		}.start();					
	}

	@Override
	public TMovieEpg getMovieEpg(String url) {		
		return null;
	}

	@Override
	public TChannelEpg getChannelEpg(String channelID, String eventID) {
		return null;
	}
	
	@Override
	public void fetchUrlWithProfile(String url, TProfile tp) {
	}
	
	//Fetch the given Url asynchronously
		@Override
		public void fetchUrl(final String url) {

			// Fire and forget: the request runs on a new thread and its result is dropped.
			new Thread() {
		        public void run() {
		        	
		        	hClient.fetchPageContent(url);
		        }
			}.start();
		}
		
		//Fetch the given Url synchronously and return whether it succeeded
		@Override
		public Boolean fetchUrlWithReturnCode(final String url) {
			
			// The network call runs on a worker thread and the caller waits in join. This keeps
			// network I/O off the calling thread, which Android forbids on the main thread, yet
			// still gives callers a synchronous result.
			Thread t = new Thread() {
		        public void run() {
		        	lastFetchOk = hClient.fetchPageContent2(url);	        	
		        }
		              
			};
			
			t.start();
						
			try {
				t.join();
			} catch (InterruptedException e) {
				if(tiMote.debug)e.printStackTrace();
				// An interrupted wait is reported as a failed fetch.
				lastFetchOk = false;
			}
			
			return lastFetchOk;
		}
	
	//Try to play Movie
	@Override
	public void webPlay (final String url, boolean b2b, TProfile tp) {                                    		
        // Plays a file on the receiver's media player with an empty root; only spaces and quotes
        // in the path are escaped, and b2b and tp do not change the request.
        fetchUrl (("/web/mediaplayerplay?root=&file=" + url).replace(" ", "%20").replace("\"", "%22"));                                                              
	}
	
	public String getStreamurl(String cl) {
		return "http://" + tiMote.getProfileHandlerInstance().getActProfile().sHostname + ":"
				+ tiMote.getProfileHandlerInstance().getActProfile().iStreamport + "/" + cl;
	}
}
