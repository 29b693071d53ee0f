/*
 * Implements the IConn remote-control interface for a Titan receiver by sending "queryraw?..."
 * HTTP requests through the shared HttpClient and parsing the replies. Replies are split into
 * lines, and each line into '#'-separated fields, to build channels, bouquets, timers, movies, EPG
 * entries and signal values. Most queries go through getUrl, which escapes the URL and calls
 * fetchUrlWithReturnCode to run the fetch on a new thread and wait for it. getUrl then reads the
 * reply back from hClient.getPageContentString(), so a reply belongs to a request only while no
 * other fetch runs in between. Commands such as volume, key presses and messages use fetchUrl
 * instead, which starts a thread and returns without waiting.
 */
package eu.cysatix.timote.conn.titan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class Titan implements IConn {
	/**
	 * Result of the latest blocking fetch: written by the worker thread in fetchUrlWithReturnCode
	 * and read by the calling thread after join.
	 */
	Boolean fetchSucceeded = false;
	public static String testContent = "";
	static Titan instance;
	ProfileHandler myPH;
	HttpClient hClient;
	/**
	 * Takes the profile handler from tiMote and the client returned by HttpClient.getInstance(),
	 * whose page content every query below reads after fetching.
	 */
	public Titan(){
	this.myPH = tiMote.getProfileHandlerInstance();
	this.hClient = HttpClient.getInstance();
	}
	/**
	 * Returns the stored instance when one is set; while instance is null, each call builds and
	 * returns a new Titan.
	 */
	public static Titan getInstance(){
		if(instance == null) return new Titan();
		return instance;
	}	

	@Override
	public Boolean inStandby() {
		// The box counts as in standby only when the reply is exactly "standby"; a failed fetch
		// gives null, as the caller reads a failed query.
		String response = getUrl("queryraw?boxstatus");
		return response == null ? null : response.equals("standby");	}

	@Override
	// Returns the remote control key map of the Titan receiver
	public HashMap<Integer, String> getRCMap() {
		// The map is keyed by button id; Buttonpress looks up the URL for a pressed key in this
		// same map.
		return UrlStoreTitan.getRCMap();
	}
	@Override
		public Boolean editTimer(TTimer timer){
		// Editing uses the same request as creating: sendTimer passes the timer's existing ID as
		// the node value.
		return sendTimer(timer);
	}

	@Override
	public Boolean deleteTimer(TTimer timer) {
		Boolean ret = false;
		String url = "queryraw?delrectimer&";
		// The timer ID is appended unencoded after '&'; the return code alone does not decide
		// success, because the reply text is checked next.
		ret = fetchUrlWithReturnCode(url+timer.getTimerID());
		String response = hClient.getPageContentString();
		// A reply containing ERROR, or no page content at all, counts as failure even when the
		// HTTP fetch succeeded.
		if (response == null || response.contains("ERROR")) {
			ret = false;
		}
		return ret;
	}
	@Override
	public Boolean deleteMovie(String data) {
		// Strips a leading slash so File can split the path into parent and name; the request
		// re-adds the slash, e.g. '/media/hdd/movie/a.ts' gives
		// 'delmoviefile&/media/hdd/movie&1&a.ts'.
		if(data.startsWith("/"))data = data.substring(1);
		File f = new File(data);
	    String url = String.format("queryraw?delmoviefile&/%1$s&1&%2$s", f.getParent(), f.getName());
		// The whole query, including '?', '&' and '/', goes through encodeUTF8, so only letters,
		// digits, commas and URLEncoder's safe characters stay literal.
		url = encodeUTF8(url);
		return fetchUrlWithReturnCode(url);
	}
	

	@Override
		public Boolean zapto(TChannel channel){
		// The channel ID holds two parts joined by '-', as built in getChannels; '12-34' in
		// bouquet 'Fav' gives 'switch&12&34&Fav'. An ID without '-' throws
		// ArrayIndexOutOfBoundsException.
		return fetchUrlWithReturnCode((String.format("queryraw?switch&%1$s&%2$s&%3$s", channel.getChId().split("-")[0], channel.getChId().split("-")[1],channel.getBouquet())));
	}
	@Override
	public void VolUp() {
		// Returns at once; the request runs on its own thread and its result is not checked.
		fetchUrl("/query?sendrc&rcvolup");
	}
	@Override
	public void VolDown() {
		fetchUrl("/query?sendrc&rcvoldown");
	}
	@Override
	public ArrayList<TChannel> getBouquetNextEPG(String bouquet,ArrayList<TChannel> myList) {
		return null;
	}
	@Override
	public void powerAction(int ID,int status,int cec) {
		// status and cec become strings and are parsed as booleans, which gives false for any int;
		// the URL is then taken from the fixed power map by ID, and an ID missing from it passes
		// null on.
		fetchUrlWithReturnCode(PowerMenu(Boolean.parseBoolean(""+status),Boolean.parseBoolean(""+cec)).get(ID));
	}
	@Override
	public Intent getStreamingIntent(String url) {
		// The encoded reference is appended after the profile's stream base and a slash;
		// encodeUTF8 keeps commas literal, so a stream value such as '12,34' from getChannels
		// stays as it is.
		String s = encodeUTF8(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String baseUrl = tiMote.getProfileHandlerInstance().getProfileBaseStreamUrl();
		String uriString = baseUrl+"/"+s;
		intent.setDataAndType(Uri.parse(uriString), "video/*");
		return intent;
	}
	@Override
	public Intent getFileIntent(String movieLocation,Context ctx) {

		if (movieLocation.startsWith("/"))movieLocation=movieLocation.substring(1);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// Recorded files go through the stream base with the fixed '0%2c0%2c/' prefix;
		// encodeForTitan leaves slashes literal, so '/media/hdd/movie/a b.ts' becomes base +
		// '/0%2c0%2c/media/hdd/movie/a%20b.ts'.
		Uri uri = Uri.parse(tiMote.getProfileHandlerInstance().getProfileBaseStreamUrl()+"/0%2c0%2c/"+ encodeForTitan(movieLocation));
		intent.setDataAndType(uri, "video/*");
		return intent;
	}
	@Override
	public Intent imdbIntent(String title) {
		// Everything from the first '(' on is dropped before the search, so 'Title (HD)' searches
		// for 'Title '.
		return IntentFactory.getIMDbApp(title.split("\\(")[0]);
	}
	@Override
	public Bitmap getScreenshot(Boolean withTV,Boolean withOSD) {
		  Bitmap bitmap=null;
		  String response = "";
		  String url = "/queryraw?getshoot&";
		  // The request code comes from the two flags: both give 0, OSD only gives 3, TV only
		  // gives 2; with neither, no request is sent, the response stays empty and null is
		  // returned.
		  if (withOSD&&withTV){
			  url=url+"0";
		   response = getUrl(url);
		  }else if(withOSD){
			  url=url+"3"; 
		      response = getUrl(url);
		  }else if(withTV){
			  url=url+"2"; 
		      response = getUrl(url);
		  }
		  if (response!=null){
		      // The reply only has to mention shoot.html; the picture itself is then loaded from
		      // /tmp/screenshot.jpg through the client, at full size because inSampleSize is 1.
		      if (response.contains("shoot.html")){
		      BitmapFactory.Options bmOptions = new BitmapFactory.Options();   
		      bmOptions.inSampleSize=1; 
		      bitmap = hClient.loadBitmap("/tmp/screenshot.jpg", bmOptions);
		      }
		
		  }
		
		return bitmap;
	}
	@Override
	public Intent sharingIntent(String title) {
		return null;
	}
	/**
	 * Fixed capability flags for this box type; the values below are constants and do not depend
	 * on any reply.
	 */
	@Override
	public Boolean isProvidingChannelEPGLong() {
		return false;
	}
	@Override
	public Boolean isProvidingMovieEPGLong() {
		return false;
	}
	@Override
	public Boolean showTimerDialogFromEPG() {
		return true;
	}
	@Override
	public Boolean isAbleToSwitchFromRadioToTV() {
		return false;
	}
	/**
	 * Radio/TV mode is not tracked here: getMode returns null and setMode does nothing.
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
		return true;
	}
	@Override
	public Boolean isProvidingAlternativeRCMap() {
		return false;
	}
	@Override
	public TMovieSize getFreeSpace(String location) {
			String url = "queryraw?getrecfreesize";
			String response = getUrl(url);
			TMovieSize size = new TMovieSize();
			if (response != null) {
				if (response.contains("#")) {
					// Limit -1 keeps empty fields. Field 1 is total bytes, field 2 free bytes and
					// field 3 the percentage, parsed up to its first space: 'x#1000#400#60 %'
					// gives total 1000, free 400 and 60 percent. Without '#', or on a failed
					// fetch, an empty TMovieSize is returned.
					String[] tokens = response.split("#", -1);
					size.setFreeSize(Long.parseLong(tokens[2]));
					size.setTotalSize(Long.parseLong(tokens[1]));
					size.setSizeString(Utils.bytesToGigabyte(size.getFreeSize()) + " / " + Utils.bytesToGigabyte(size.getTotalSize()));
					size.setPercentage(Integer.parseInt(tokens[3].split(" ")[0]));
				}
			}
			return size;
	}
	@Override
	public ArrayList<TChannelList> getChannellist() {
		String url = "queryraw?getbouquet";

		TChannelList channellitem;

		String response = getUrl(url);
		// A failed fetch gives null, which the callers report as a failed load.
		if (response == null) return null;
		ArrayList<TChannelList> mChList = new ArrayList<TChannelList>();
		String[] lines = response.split("\\n");
		for (String subString : lines) {
			// Each line with '#' is one bouquet. Field 0 serves as both the display name and the
			// channels key later passed to getChannels, and field 1 is read as a boolean to choose
			// Radio or TV.
			if (subString.contains("#")) {
				// Any line containing 'Radio' anywhere is skipped, so a bouquet whose name
				// includes that word never reaches the list either.
				if (!subString.contains("Radio")) {
					channellitem = new TChannelList();
					String[] tokens = subString.split("#", -1);
					channellitem.setName(tokens[0]);
					channellitem.setChannels(tokens[0]);
					channellitem.setType(Boolean.parseBoolean(tokens[1]) ? "Radio" : "TV");
					mChList.add(channellitem);
				}
			}
		}
		if (mChList == null || mChList.size() == 0) {
		}
		return mChList;
	}
	@Override
	public ArrayList<TChannel> getChannels(String channels) {
	
		long start = System.currentTimeMillis()/1000;
		// Asks for the EPG over the next four hours in Unix seconds (start + 14400). Both times
		// are joined with '&' first, giving e.g. 'getbouquetepg&Fav&0&1000&15400'.
		long end = start + 4*60*60;
	    String url = String.format("queryraw?getbouquetepg&%1$s&0&%2$s", channels, start+"&"+end);
	
	    String response = getUrl(url);
		ArrayList<TChannel> mChList = new ArrayList<TChannel>();
		TChannel channellitem = new TChannel();
		SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
		if (response == null) return null;
		// The reply is a series of blocks: a 'BeginNewChannel#name#a#b' header followed by up to
		// two event lines (current, then next). index tracks the header's position so that
		// lines[index+1] and lines[index+2] can be read directly, and the outer loop passes over
		// event lines because they lack the marker.
		String[] lines = response.split("\\n");
		int index=0;
		for (String subString : lines) {
			if (subString.contains("BeginNewChannel")) {
				channellitem = new TChannel();
				String[] tokens = subString.split("#", -1);
				String[] tokens2 = null;
				int counter = 0;
				// A header with fewer than four fields leaves the TChannel without name or ID, but
				// it is still parsed on and added below.
				if (tokens != null && tokens.length >= 4) {
					channellitem.setName(tokens[1]);
					channellitem.setChId(tokens[2]+"-"+tokens[3]);
					channellitem.setChannel(tokens[2]+"-"+tokens[3]);
					// The stream value is getId() with '-' turned into ',', e.g. '12-34' becomes
					// '12,34'.
					channellitem.setStream(channellitem.getId().replace("-", ","));
					channellitem.setSingleEpg(channellitem.getId());
				}
				if(index<lines.length-1)tokens2 = lines[index+1].split("#", -1);
				// The current event needs a next line that is not another header and has at least
				// six fields; otherwise '-' placeholders and progress 0 are set for both events.
				if (index<lines.length-1 && !lines[index+1].contains("BeginNewChannel") && tokens2.length >=6) {
					channellitem.setActEpg(tokens2[counter]);
					counter++;
					boolean flag = false;
					long starttime = 0;
					// the title may itself contain '#': join fragments until the start time parses
					while (!flag) {
						try {
							starttime = Long.parseLong(tokens2[counter]);
							flag = true;
						} catch (NumberFormatException nfe) {
							if(tiMote.debug)Log.e("Parse error in line:", lines[index+1]);
							channellitem.setActEpg(channellitem.getActEpg() + "# " + tokens2[counter]);
							counter++;
						}
					}
					counter++;
					// The field after the start time is the stop time; both are Unix seconds and
					// are multiplied by 1000 for Date.
					long stoptime = Long.parseLong(tokens2[counter]);
					Date starttimeday = new Date(starttime * 1000);
					Date stoptimeday = new Date(stoptime * 1000);
					channellitem.setTime1(sf1.format(starttimeday) + " - " + sf1.format(stoptimeday));
					long CTTransmit = stoptime - starttime;
					long CTnow = new Date().getTime() / 1000;
					long CTicks = CTnow - starttime;
					// Progress is the elapsed share in percent: start 1000, stop 4600 and now 2800
					// give 1800 / 3600 * 100 = 50. The value is not clamped to 0..100.
					int progress = (int) ((float) CTicks / (float) CTTransmit * 100f);
					channellitem.setProgress(progress);
					// After the two times come the extended title, the description and the EPG
					// link, in that order.
					counter++;
					channellitem.setExttitle(tokens2[counter]);
					counter++;
					channellitem.setDesc(tokens2[counter]);
					counter++;
					channellitem.setEpgLink(tokens2[counter]);
					counter++;
				} else {
					channellitem.setActEpg("-");
					channellitem.setTime1("-");
					channellitem.setProgress(0);
					channellitem.setNextEpg("-");
					channellitem.setTime2("-");
				}
				if (index<lines.length-2)tokens2 = lines[index+2].split("#", -1);
				// The next event is read from the line two after the header, if neither following
				// line is a header and it has at least three fields; only its title and time range
				// are kept. If the current event was found but the next was not, nextEpg and time2
				// are left unset.
				if(index<lines.length-2 && index<lines.length-2 && !lines[index+1].contains("BeginNewChannel") && !lines[index+2].contains("BeginNewChannel") && tokens2.length >= 3){
					counter = 0;
					boolean flag = false;
					channellitem.setNextEpg(tokens2[counter]);
					counter++;
					long starttime = 0;
					// Same '#' joining as for the current event: title fragments are appended
					// until a field parses as the start time.
					while (!flag) {
						try {
							starttime = Long.parseLong(tokens2[counter]);
							flag = true;
						} catch (NumberFormatException nfe) {
							channellitem.setNextEpg(channellitem.getNextEpg() + "# " + tokens2[counter]);
							counter++;
						}
					}
					counter++;
					long stoptime = Long.parseLong(tokens2[counter]);
					Date starttimeday = new Date(starttime * 1000);
					Date stoptimeday = new Date(stoptime * 1000);
					channellitem.setTime2(sf1.format(starttimeday) + " - " + sf1.format(stoptimeday));
				}
				mChList.add(channellitem);
			}
			index++;
		}
		return mChList;
	}
	/**
	 * Fetches the whole config and returns field 1 of the first line that contains the parameter
	 * anywhere, with '<br>' removed: 'rec_streampath#/media/hdd/movie<br>' yields
	 * '/media/hdd/movie'. A failed fetch or no match gives an empty string.
	 */
	private String getConfigParameter(String parameter){
		String url = "queryraw?getconfig";
		String response = getUrl(url);
		String[] lines = response == null ? new String[0] : response.split("\\n");
		for (String subString : lines) {
			if(subString.contains(parameter)){
				return subString.split("#", -1)[1].replace("<br>", "");
			}
		}
		return "";
	}
	@Override
	public ArrayList<TMovie> getMovies(final String movieFolder) {
		
		String mF = movieFolder;
		// Normalises the folder to start and end with '/', so 'media/hdd/movie' becomes
		// '/media/hdd/movie/' and file names can be appended directly.
		if (!mF.startsWith("/")) mF = "/"+mF;
		if (!mF.endsWith("/")) mF = mF + "/";
		
		String url;
		if(mF !=null && !mF.equals("")) url = String.format("queryraw?getmoviefilelist&%1$s",mF);
		else url = String.format("queryraw?getmoviefilelist&%1$s", "/media/hdd/movie/");
		String response = getUrl(url);
		Boolean antwort = false;
		TMovie newMovie ;
		ArrayList<TMovie> ListItems = new ArrayList<TMovie>();
		newMovie = null;
		if (response == null) return null;
		String[] lines = response.split("\\n");
		for (String subString : lines) {
		
			// Each line is name#flag. Flag 1 gives type 0 with the full path as M3U; flag 0 gives
			// type 1 with the bare name as M3U. Every parsed entry gets the full path for EPG and
			// playback and the bare name for deletion.
			String[] tokens = subString.split("#", -1);
			newMovie = new TMovie();
			if (tokens.length > 0) {
				// A line without a second field, or with a non-numeric flag, throws here and is
				// only logged, so that line is skipped.
				try {
					if (Integer.parseInt(tokens[1]) == 1) {
						newMovie.setName(tokens[0]);
						newMovie.setM3U(mF+tokens[0]);
						newMovie.setEpg(mF+tokens[0]);
						newMovie.setDelete(tokens[0]);
						newMovie.setFullPath(mF+tokens[0]);
						newMovie.setType(0);
						ListItems.add(newMovie);
					} else if (Integer.parseInt(tokens[1]) == 0) {
						newMovie.setName(tokens[0]);
						newMovie.setM3U(tokens[0]);
						newMovie.setEpg(mF+tokens[0]);
						newMovie.setDelete(tokens[0]);
						newMovie.setFullPath(mF+tokens[0]);
						newMovie.setType(1);
						ListItems.add(newMovie);
						
						
					}
				} catch (Exception e) {
					if (tiMote.debug) {
					}
					Log.i("Printline:",subString);
				}
			}
			
		}
		Log.i("Step3","Step3");

		// An empty result becomes a single placeholder entry ('keine Filme', EPG '-'), so the
		// caller gets at least one item unless the fetch failed and null was returned.
		if (ListItems == null || ListItems.size() == 0) {
			newMovie = new TMovie();
			newMovie.setName("keine Filme");
			newMovie.setEpg("-");
			ListItems.add(newMovie);
		}
		return ListItems;
	}
	@Override
	public ArrayList<TMovieLocation> getMovieLocations() {
		// Returns exactly one location: the recording path from the box config, used as both path
		// and label, or an empty string when the config cannot be read.
		String movieDir = getConfigParameter("rec_streampath");
		TMovieLocation loc = new TMovieLocation();
		loc.setLocation(movieDir);
		loc.setLocationName(movieDir);
		ArrayList<TMovieLocation> dirs = new ArrayList<TMovieLocation>();
		dirs.add(loc);
		return dirs;
	}
	@Override
	public ArrayList<TTimer> getTimer(final Context ctx,Boolean archive) {
		String response;
		ArrayList<TTimer> ListItems = new ArrayList<TTimer>();
		// archive chooses between the active and the archived timer query; both replies are parsed
		// the same way below.
		if(!archive) response = getUrl("queryraw?getrectimer");
		else response = getUrl("queryraw?getrectimerarchive");
		if (response == null) return null;
		String[] lines = response.split("\\n");
		String[] tokens;
		SimpleDateFormat sf1;
		SimpleDateFormat sf2;
		Date starttimeday;
		Date stoptimeday;
		long starttime;
		long stoptime;
		for (String subString : lines) {
			if(subString.contains("#")){
			// Fields by position: 0 start and 1 stop (Unix seconds), 2 type, 3 repeat, 4 event
			// name, 5 and 6 the channel ID parts, 7 status, 9 timer ID, 10 channel name and 11 the
			// after-event code. A line needs at least twelve fields, numeric where parsed, or the
			// exception leaves the method.
			tokens = subString.split("#",-1);
			TTimer newTimer = new TTimer();
			sf1 = new SimpleDateFormat("dd.MM.yy HH:mm");
			sf2 = new SimpleDateFormat("HH:mm");
			starttime = Long.parseLong(tokens[0]);
			stoptime = Long.parseLong(tokens[1]);
			starttimeday = new Date(starttime * 1000);
			stoptimeday = new Date(stoptime * 1000);
			newTimer.setStarttime(starttime);
			newTimer.setEndtime(stoptime);
			newTimer.setTimerTimeString(sf1.format(starttimeday) + " - "
					+ sf2.format(stoptimeday));
			newTimer.setType(Integer.parseInt(tokens[2]));
			newTimer.setChannelName(tokens[10]);
			newTimer.setChannelID(tokens[5] + "-" + tokens[6]);
			// The channel name is appended in brackets unless the event name already contains it,
			// e.g. 'News' on channel 'One' becomes 'News (One)'.
			if (!tokens[4].contains(newTimer.getChannelName()))
				newTimer.setEventName(tokens[4] + " (" + newTimer.getChannelName() + ")");
			else
				newTimer.setEventName(tokens[4]);
			try{
			// The name arrives URL-encoded and is decoded after the channel suffix has been added.
			newTimer.setEventName(URLDecoder.decode(newTimer.getEventName(), "UTF-8"));
			}catch(UnsupportedEncodingException e){}
			newTimer.setAfterEventString(tokens[11]);
			newTimer.setAfterevent(Integer.parseInt(tokens[11]));
			newTimer.setStatusString(tokens[7]);
			newTimer.setTimerTypeInfoString(tokens[5]+"-"+tokens[6]);
			newTimer.setTimerID(tokens[9]);
			newTimer.setRepeat(Integer.parseInt(tokens[3]));
			ListItems.add(newTimer);
			}
		}
		return ListItems;
	}
	@Override
	public TActChannel getActChannel(String nss,String sl) {
		String url = "queryraw?getaktservice";
		String response = getUrl(url);
		SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
		TActChannel channellitem = new TActChannel();
		if (response == null) return null;
		if (response.contains("#")) {
			// Fields: 0 the name, 2 and 3 the channel ID parts, 6 the EPG link, 7 the start time,
			// 8 the title on air and 9 the stop time.
			String[] tokens = response.split("#", -1);
			if (tokens != null) {
				channellitem.setCName(tokens[0]);
				channellitem.setChid(tokens[2] + "-" + tokens[3]);
				channellitem.setStream(channellitem.getChid().replace("-", ","));
				channellitem.setDesLink(tokens[6]);
				// An empty or '0' link means no current event, so progress 0 and '-' placeholders
				// are set instead of parsing the times.
				if (channellitem.getDesLink().equals("") || channellitem.getDesLink().equals("0")) {
					channellitem.setProgres(0);
					channellitem.setTime( "-");
					channellitem.setOnAir( "-");
				} else {
					channellitem.setOnAir(tokens[8]);
					long starttime = Long.parseLong(tokens[7]);
					long stoptime = Long.parseLong(tokens[9]);
					Date starttimeday = new Date(starttime * 1000);
					Date stoptimeday = new Date(stoptime * 1000);
					channellitem.setTime(sf1.format(starttimeday) + " - "
							+ sf1.format(stoptimeday));
					long CTTransmit = stoptime - starttime;
					long CTnow = new Date().getTime() / 1000;
					long CTicks = CTnow - starttime;
					// Same percentage as in getChannels: elapsed seconds over event length times
					// 100, not clamped.
					int progress = (int) ((float) CTicks / (float) CTTransmit * 100f);
					channellitem.setProgres(progress);
					channellitem.setEpgLink(tokens[6]);
				}
			}
		} else {
			channellitem.setProgres(0);
		}
		return channellitem;
	}
	@Override
	public TSignal getSignal() {
		String url = "queryraw?getsignal";
		String response = getUrl(url);
		if (response == null) return null;
		
		TSignal signal = new TSignal();
		if (response.contains("#")) {
			// Field 0 goes to BER, field 1 to setUrc, field 2 is the raw signal and field 3 the
			// SNR. A reply without '#' sets all four values to 0.
			String[] tokens = response.split("#", -1);
			if (tokens != null) {
				signal.setBer(Integer.parseInt(tokens[0]));
				// The raw value is scaled by 100 / 65535 and truncated, so 32767 gives 49.
				int sig = (int)((float)(Integer.parseInt(tokens[2])) / 65535f * 100f);
				signal.setSig(sig);
				signal.setSnr(Integer.parseInt(tokens[3]));
				signal.setUrc(Integer.parseInt(tokens[1]));

			}
		} else {
			signal.setBer(0);
			signal.setSig(0);
			signal.setSnr(0);
			signal.setUrc(0);
		}
		return signal;

		
	}
	@Override
	public ArrayList<TSingleEpg> getSingleEpg(String channelName,
			String serviceReference ,Boolean isSearch,String mSearch) {
		// mSearch is encoded before the branch, so it must be non-null even for a channel lookup;
		// there, serviceReference must hold two parts joined by '-'.
		String search = encodeUTF8(mSearch);
		TSingleEpg newEpg = null;
		ArrayList<TSingleEpg> ListItems = new ArrayList<TSingleEpg>();
		String url;
		if (isSearch)
			url = String
					.format("queryraw?getepgsearch&%1$s&-1&0", search);
		else
			url = String
					.format("queryraw?getsingleepg&%1$s&%2$s&0", serviceReference.split("-")[0],serviceReference.split("-")[1]);
		String response = getUrl(url);

		String[] tokens = null;
		String[] lines = response == null ? new String[0] : response.split("\\n");
		int index = 0;
		String actualService ="";
		String actualServiceName ="";
		// A reply containing 'no data' anywhere yields an empty list, without the placeholder
		// entry that is added further below.
		if (Arrays.toString(lines).contains("no data")) {
			ListItems = new ArrayList<TSingleEpg>();
		} else {
			for (String subString : lines) {
				tokens = subString.split("#", -1);
				int counter = 0;
				SimpleDateFormat sf1 = new SimpleDateFormat("dd.MM HH:mm");

				SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");
				if (isSearch) {
					// Search replies group events under 'BeginNewChannel#name#a#b' headers; the
					// header's ID and name are remembered and stamped on every following event
					// until the next header.
					if (subString.contains("BeginNewChannel")) {
						actualService = tokens[2]+"-"+tokens[3];
						actualServiceName = tokens[1];
						newEpg = null;// reset epg object
					} else {
						if(tokens != null && tokens.length >=6){
						newEpg = new TSingleEpg();
						// Field 0 fills both the text and the title; '#' fragments before the
						// start time are appended to the text only, so the title keeps the first
						// fragment.
						newEpg.setText(tokens[counter]);// EpgText;
						counter++;
						newEpg.setTitle(tokens[0]);// EpgTitle;
						
						boolean flag = false;
						long starttime = 0;
						// The loop stops before the last field, so if no field parses, starttime
						// stays 0 and counter rests on the last field.
						while (!flag && counter < tokens.length - 1) {
							try {
								starttime = Long.parseLong(tokens[counter]);
								flag = true;
							} catch (NumberFormatException nfe) {
								if (tiMote.debug)Log.e("Parse error in line:", lines[index]);
								newEpg.setText(newEpg.getText()+"# "+tokens[counter]);
								counter++;
							}
						}

						counter++;

						long stoptime = Long.parseLong(tokens[counter]);
						Date starttimeday = new Date(starttime * 1000);
						Date stoptimeday = new Date(stoptime * 1000);
						newEpg.setStopttime(stoptime+"");
						newEpg.setTime(sf1.format(starttimeday) + " - "
								+ sf2.format(stoptimeday));
						newEpg.setStarttime(starttime+"");
						newEpg.setStopttime(stoptime+"");
						counter++;
						newEpg.setExtTitle(tokens[counter]);// EpgEXTTitle;
						counter++;
						newEpg.setDescription(tokens[counter]);// desc;
						counter++;
						newEpg.setEventID(tokens[counter]);// EventID;
						counter++;

						newEpg.setChannelID(actualService);
						newEpg.setChannelName(actualServiceName);
						}
					}
				} else {
					if(tokens != null && tokens.length >=6){
					newEpg = new TSingleEpg();
					newEpg.setText(tokens[counter]);// EpgText;
					counter++;
					newEpg.setTitle(tokens[0]);// EpgTitle;
					boolean flag = false;
					long starttime = 0;
					while (!flag && counter < tokens.length - 1) {
						try {
							starttime = Long.parseLong(tokens[counter]);
							flag = true;
						} catch (NumberFormatException nfe) {
							if (tiMote.debug)Log.e("Exception in line:", lines[index]);
							newEpg.setText(newEpg.getText() + "# "+ tokens[counter]);
							counter++;
						}
					}

					// In the channel branch the remaining fields are parsed inside a try, so a bad
					// line leaves a partly filled entry that is still added below.
					try{
					if (tiMote.debug)Log.e("Parsing line at index "+counter, lines[index]);
					counter++;
					long stoptime = Long.parseLong(tokens[counter]);
					Date starttimeday = new Date(starttime * 1000);
					Date stoptimeday = new Date(stoptime * 1000);
					newEpg.setStopttime(stoptime+"");
					newEpg.setTime(sf1.format(starttimeday) + " - " + sf2.format(stoptimeday));
					newEpg.setStarttime(starttime+"");
					newEpg.setStopttime(stoptime+"");
					counter++;
					newEpg.setExtTitle(tokens[counter]);// EpgEXTTitle;
					counter++;
					newEpg.setDescription(tokens[counter]);// desc;
					counter++;
					newEpg.setEventID(tokens[counter]);// EventID;
					counter++;
					newEpg.setChannelID(serviceReference);
					newEpg.setChannelName(channelName);
				}catch(Exception e){}
				}
			}
				// Each built entry is added once and the reference is cleared; a search header
				// line leaves newEpg null, so it adds nothing.
				if(newEpg != null){
				ListItems.add(newEpg);
				newEpg = null;
				}
				index++;
			}
			// An empty result gets one placeholder entry whose text is 'Keine Daten'.
			if (ListItems.size() == 0) {
				newEpg = new TSingleEpg();
				newEpg.setText("Keine Daten");
				ListItems.add(newEpg);
			}
		}
		return ListItems;
	}
	@Override
	public void Buttonpress(final int id, final Handler handler,final int activity) {
		// Sends the key's URL without waiting, so the handler gets message 1 before the request
		// has finished; an id missing from the map passes null to fetchUrl.
		HashMap<Integer, String> rcMap = UrlStoreTitan.getRCMap();
		String url = rcMap.get(id);
		fetchUrl(url);
		handler.sendEmptyMessage(1);
	}
	@Override
	public void sendMessage(String msg, Boolean error) {
		try {
			// The whole query, including '?' and '=', is URL-encoded, and spaces in msg become
			// '+'.
			fetchUrl(URLEncoder.encode("queryraw?message="+msg, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public Boolean sendTimer(TTimer timer) {
	
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MM-yyyy");
		String url = "";
		Boolean success = false;
		// The new start and end are Unix seconds; the 1000L factor keeps the multiplication in
		// long.
		Date startDate = new Date(timer.getNewstarttime() * 1000L);
		Date endDate = new Date(timer.getNewendtime() * 1000L );
		String afterevent;
		// After-event codes 0 to 3 map to auto, nothing, standby and off; any other value falls
		// back to auto.
		switch(timer.getAfterevent()){
		case 0:
			afterevent ="auto";
			break;
		case 1:
			afterevent ="nothing";
			break;
		case 2:
			afterevent ="standby";
			break;
		case 3:
			afterevent ="off";
			break;
		default:
			afterevent ="auto";
			break;
		
		}
		try {
			// A type above 0 is sent as 'switch channel', any other as 'record', and both dates
			// use 'HH:mm dd-MM-yyyy'. The whole string is URL-encoded, then the encoder's '+'
			// becomes %20 and quotes become %22.
			url = URLEncoder.encode(String.format("queryraw?rectimersend&node=%1$s&name=%2$s&type=%3$s&begin=%4$s&end=%5$s&sid=%6$s&tid=%7$s&repeat=%8$s&afterevent=%9$s&send=Send",timer.getTimerID(), timer.getEventName(),(timer.getType()>0) ? "switch channel" : "record", sdf.format(startDate), sdf.format(endDate), timer.getChannelID().split("-")[0], timer.getChannelID().split("-")[1], timer.getRepeat(),afterevent),"UTF-8").replace(" ", "%20").replace("+", "%20").replace("\"", "%22");
			success = fetchUrlWithReturnCode(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// As in deleteTimer, a reply containing ERROR, or no content read back from the client,
		// turns the result into failure.
		String response = hClient.getPageContentString();
		if (response == null || response.contains("ERROR")) {
			success = false;
		}
		return success;
	}
	@Override
	public HashMap<Integer, String> PowerMenu(Boolean inStandby,Boolean cec) {
		// Both flags are ignored: the same fixed map comes back for every state, and powerAction
		// picks its URL from it by ID.
		return UrlStoreTitan.getPMMap();
	}
	@Override
	public void conCheck(final Handler handler, int conTimeOut,TProfile prof) {
		if(prof == null) {
			// Without a profile the handler gets 0 at once and no request is made.
			handler.sendEmptyMessage(0);
			return;
		}
		// The key is captured so that the outcome is reported only if this profile is still the
		// active one when the check finishes.
		final int profileKey = prof.key;
		new Thread() {
			public void run() {
				Boolean notTitan = false;
				// The request uses the client's current configuration; prof supplies only the key.
				Boolean responded = fetchUrlWithReturnCode("queryraw?getsysteminfo");
				// a reply that is not from a Titan box is reported separately
				if (responded){
					if(!hClient.getPageContentString().contains("titan")){
						notTitan = true;
						responded = false;
					}
				}
				// A failed return code still counts as a reply when the page content is longer
				// than five characters and mentions 'titan'.
				if(!responded){
					try{
					if (hClient.getPageContentString() != null) {
						if (hClient.getPageContentString().length() > 5&&(hClient.getPageContentString().contains("titan"))){
							responded = true;
						}
					}
					}catch(Exception e){}
				}
				// Codes sent: 1 for a Titan reply, 2 for a reply without 'titan', 0 otherwise; a
				// check for a profile that is no longer active sends nothing.
				if(profileKey == tiMote.getProfileHandlerInstance().getActProfile().key){
					if (responded) {
						handler.sendEmptyMessage(1);
					} else if (notTitan) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}
	@Override
	public void fetchUrl(final String url) {
			// Starts the request on a new thread and returns at once; the reply lands in the
			// client's page content, where a later fetch can replace it.
			new Thread() {
				public void run() {
					hClient.fetchPageContent(url);
				}
			}.start();
	}

	@Override
	public void fetchUrlWithProfile(final String url,final TProfile prof) {
		new Thread() {
			public void run() {
				// Applies prof's settings to the shared client and sets its ownConfig flag before
				// fetching, all on the new thread.
				hClient.applyConfig(prof);
				hClient.ownConfig = true;
				hClient.fetchPageContent(url);
				}
		}.start();
	}
	@Override
	public Boolean fetchUrlWithReturnCode(String url) {
		// Runs the fetch on a separate thread and joins it at once, so the caller blocks as with a
		// direct fetch while the network work runs off the calling thread. The result comes back
		// through fetchSucceeded, and join makes the worker's write visible here; an interrupted
		// wait forces false.
		Thread t = new Thread() {
			public void run() {
				fetchSucceeded = hClient.fetchPageContent2(url);

			}
		};
		t.start(); // spawn thread
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			if (tiMote.debug)Log.i("HTTP CLIENT ERROR:", hClient.getErrorText());
			fetchSucceeded = false;
		}
		return fetchSucceeded;
	}
	@Override
	public TChannelEpg getChannelEpg(String channelID,String eventID) {
		// encodeUTF8 leaves '-' as it is, so an encoded ID such as '12-34' still splits into '12'
		// and '34'.
		String search = encodeUTF8(channelID);
		String url = String
				.format("queryraw?getepg&%1$s&%2$s&%3$s", search.split("-")[0],search.split("-")[1],eventID);
		String response = getUrl(url);
		SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
		TChannelEpg tce = null;
		String[] tokens;
		// Returns null when the fetch fails or the reply holds no '#'.
		if (response != null && response.contains("#")) {
			tokens = response.split("#", -1);
			// Field 0 is always used; fields 3 and 4 fill the second and third arguments when
			// present and empty strings otherwise, so 'a#b#c#d' gives (a, d, '').
			if (tokens.length < 4)
				tce = new TChannelEpg(tokens[0], "","");
			else if (tokens.length == 4) {
				tce = new TChannelEpg(tokens[0], tokens[3], "");
			} else if (tokens.length >= 5) {
				tce = new TChannelEpg(tokens[0], tokens[3], tokens[4]);
			}
		}
		return tce;
	}
	@Override
	public TMovieEpg getMovieEpg(String url) {
		TMovieEpg movieEpg = null;
		String re_url = String
				.format("queryraw?getmovieepg&/%1$s",url.startsWith("/") ? url.substring(1) : url);
		String response = getUrl(re_url);
		movieEpg = new TMovieEpg();
		// A failed fetch or an 'Error in query string' reply leaves an empty TMovieEpg, never
		// null.
		if (response != null&&!response.contains("Error in query string")) {
			String[] lines = response.split("\\n");
			if (lines.length == 1)
				movieEpg.setTitle(lines[0]);
			else if (lines.length == 2) {
				movieEpg.setTitle(lines[0]);
				movieEpg.setDescription(lines[1]);
			} else if (lines.length >= 3) {
				// With three or more lines, the first two form the title, joined by a newline, and
				// the rest are concatenated without separators; lines A, B, C, D give title A then
				// B, and description 'CD'.
				movieEpg.setTitle(lines[0] + "\n" + lines[1]);
				lines = Arrays.copyOfRange(lines, 2, lines.length);
				StringBuilder sb = new StringBuilder();
				for (String s: lines )
				{
				    sb.append(s);
				}
				movieEpg.setDescription(sb.toString());
			}
		}
		return movieEpg;
	}
	public String getUrl(String Url){
		// Escapes the query with encodeForTitan and fetches it blocking, then returns the client's
		// page content on success or null on failure.
		if (fetchUrlWithReturnCode(encodeForTitan(Url))){
			return hClient.getPageContentString();
		}else{
			return null;
		}
	}
	private String encodeForTitan(String toEncode){
		// Escapes only spaces, double quotes, round brackets and '+', with '+' becoming %20, so a
		// literal plus sign is sent as a space. Output of encodeUTF8 contains none of these
		// characters and passes through unchanged.
		return toEncode.replace(" ", "%20").replace("\"", "%22").replace("(","%28").replace(")", "%29").replace("+", "%20");
	}
	@Override
	public ArrayList<TChannel> getSimpleChannels(String channels) {
	    // Each line needs at least four '#' fields: 0 the name, 2 and 3 the ID parts. The stream
	    // keeps the '-' form here, unlike getChannels, and a failed or empty reply gives an empty
	    // list rather than null.
	    String url = String.format("queryraw?getbouquetchannel&%1$s", encodeUTF8(channels));

	    String response = getUrl(url);
		ArrayList<TChannel> mChList = new ArrayList<TChannel>();
		if(response != null && !response.isEmpty()){
			for (String subString : response.split("\\n")) {
				String[] tokens = subString.split("#", -1);
				TChannel channellitem = new TChannel();
				channellitem.setName(tokens[0]);
				channellitem.setStream(tokens[2]+"-"+tokens[3]);
				channellitem.setChId(tokens[2]+"-"+tokens[3]);
				mChList.add(channellitem);
			}
		}
		return mChList;
	}
	@Override
	public void webPlay(String url, boolean b2b, TProfile tp) {
		String urli;
		    // The path is given exactly one leading slash, and then the whole query is passed
		    // through encodeUTF8.
		    urli = String.format("queryraw?videoplay&play&/%1$s",url.startsWith("/") ? url.substring(1) : url);
		urli =	encodeUTF8(urli);
		    // When b2b is true the request runs in the background with the given profile;
		    // otherwise it blocks on the active one.
		    if(b2b){
		    fetchUrlWithProfile(urli,tp);
		    }else{
		    	getUrl(urli);
		    }
	}
	/**
	 * Percent-encodes with URLEncoder, then turns its '+' for spaces into %20 and restores commas:
	 * 'a b,c/d' becomes 'a%20b,c%2Fd'. A literal '+' in the input is already %2B and stays so.
	 */
	private String encodeUTF8(String stringToEncode){
		try {
			stringToEncode = URLEncoder.encode(stringToEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return stringToEncode.replace("+", "%20").replace("%2C", ",").replace("%2c", ",");
	}
	private String encodeLightUTF8(String stringToEncode){
			return stringToEncode.replace("+", "%20").replace(" ", "%20").replace("(", "%28").replace(")", "%29").replace("%2c", ",");
	}
}
