/*
 * Connects the app to a set-top receiver through HTTP requests on its /control/ paths and turns
 * the replies into the app's T* data objects. Each operation builds a request path, sends it with
 * fetchUrlWithReturnCode, and then reads the reply from the shared HttpClient. That order matters:
 * another fetch in between would replace the content being read. Most operations have two paths,
 * chosen by the active profile's bLegacyMode flag. One path parses JSON with Gson into the N*
 * classes; the other parses plain text lines or XML through SAX content handlers. conCheck probes
 * the receiver and switches the stored profile to legacy mode when only the old text interface
 * answers.
 */
package eu.cysatix.timote.conn.neutrino;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.HttpClient;
import eu.cysatix.timote.conn.IConn;
import eu.cysatix.timote.conn.neutrino.data.Bouquet;
import eu.cysatix.timote.conn.neutrino.data.Conf;
import eu.cysatix.timote.conn.neutrino.data.ConfData;
import eu.cysatix.timote.conn.neutrino.data.Dir;
import eu.cysatix.timote.conn.neutrino.data.DirData;
import eu.cysatix.timote.conn.neutrino.data.EPG;
import eu.cysatix.timote.conn.neutrino.data.Epgsearch;
import eu.cysatix.timote.conn.neutrino.data.Filelist;
import eu.cysatix.timote.conn.neutrino.data.FirstEPG;
import eu.cysatix.timote.conn.neutrino.data.NActChannelData;
import eu.cysatix.timote.conn.neutrino.data.NBouquetData;
import eu.cysatix.timote.conn.neutrino.data.NChannel;
import eu.cysatix.timote.conn.neutrino.data.NEPGSearch;
import eu.cysatix.timote.conn.neutrino.data.NMovieLocation;
import eu.cysatix.timote.conn.neutrino.data.NMovies;
import eu.cysatix.timote.conn.neutrino.data.timer.Timer_list;
import eu.cysatix.timote.conn.neutrino.data.timer.Timerlist;
import eu.cysatix.timote.conn.neutrino.xmlhandler.NActChannelContentHandler;
import eu.cysatix.timote.conn.neutrino.xmlhandler.NMovieEpgContentHandler;
import eu.cysatix.timote.conn.neutrino.xmlhandler.NSingleEpgContentHandler;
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

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Neutrino implements IConn{
	
	/**
	 * Read only by getInstance in this class; nothing here assigns it.
	 */
	static Neutrino instance;
	/**
	 * Written by the worker thread in fetchUrlWithReturnCode and read after that thread is joined.
	 * It is shared by every call on this object, so fetches running at the same time on one
	 * instance overwrite each other's result.
	 */
	Boolean lastFetchResult = false;
	ProfileHandler myPH = tiMote.getProfileHandlerInstance();
	/**
	 * Holds the reply of the most recent request; every parser below reads it right after its own
	 * fetch.
	 */
	HttpClient hClient = HttpClient.getInstance();


	

	
	/**
	 * Nothing here stores the new object in instance, so while it stays null every call builds a
	 * fresh instance.
	 */
	public static Neutrino getInstance(){
		if (instance != null){
			return instance;
		}
		else{
			return new Neutrino();
		}
		
	}
	
	/**
	 * Returns true when the first line of the reply is "on", ignoring case and surrounding spaces,
	 * and false for any other first line. Only the first line is looked at. An empty reply or a
	 * read error leaves the default true, so an unreachable box reports standby.
	 */
	public Boolean inStandby(){
		Boolean response = true;
		fetchUrlWithReturnCode("/control/standby");
		InputStream is = new ByteArrayInputStream(hClient.getBytes());
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line;
		int i = 0;
		try {
			while ((line = in.readLine()) != null){
				switch (i) {
				case 0:
					response = line.trim().equalsIgnoreCase("on");
					break;
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * In JSON mode each bouquet becomes a TChannelList whose channels field holds the bouquet
	 * number, not a channel list. getChannels later puts that value into the bouquet= query.
	 */
	public ArrayList<TChannelList> getChannellist(){
		ArrayList<TChannelList> channels;
		if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
		{
			channels = getChannellistLegacy();
		}
		else
		{
			fetchUrlWithReturnCode("/control/getbouquets?format=json");
			Gson gson = new Gson();
			String content = hClient.getPageContentString();
			// The JSON text is passed through Utils.escapeFakeUnicode before Gson sees it; the
			// same step is used by every JSON reader in this class.
			content = Utils.escapeFakeUnicode(content);
			channels = new ArrayList<TChannelList>();
			// A null or empty reply gives an empty list without calling Gson.
			if (content != null && !content.isEmpty()) {
				NBouquetData retrievedBouquets = gson.fromJson(content,NBouquetData.class);
						
				// success is compared as the string "true", so a reply without that field throws a
				// NullPointerException here.
				if (retrievedBouquets.getSuccess().equals("true")) {
					for (Bouquet bouquet : retrievedBouquets.getData().getBouquets()) {
						TChannelList entry = new TChannelList();
					
						entry.setChannels(bouquet.getNumber());
						entry.setName(bouquet.getName());
						channels.add(entry);
					}
				}
			}
		}
		return channels;
	}
	
	
	/**
	 * Each reply line is "number name". For example, "3 Radio Favourites" gives channels "3" and
	 * name "Radio Favourites", because split(" ", 2) keeps the spaces inside the name. A line with
	 * no space gets the name "-".
	 */
	public ArrayList<TChannelList> getChannellistLegacy(){
		ArrayList<TChannelList> chl = new ArrayList<TChannelList>();
		fetchUrlWithReturnCode("/control/getbouquets");
		InputStream is = new ByteArrayInputStream(hClient.getBytes());
		String line;
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = in.readLine()) != null){

				TChannelList el = new TChannelList();
				el.setChannels(line.split(" ")[0]);
				if (line.split(" ").length >1)
				{
					el.setName(line.split(" ", 2)[1]);
				}
				else
				{
					el.setName("-");
				}
				chl.add(el);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the loop even when a line threw, because the close sits outside the first
		// try.
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chl;
	}
	
	/**
	 * The bouquet mode is RADIO or TV, following the global tiMote.neutrinoInRadioMode flag.
	 * epg=true asks for the current and next show of each channel, which fill time1/time2 below.
	 */
	public ArrayList<TChannel> getChannels(String channels){
		ArrayList<TChannel> chl;
		if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
		{
			chl = getChannelsLegacy(channels);
		}
		else 
		{
			chl = new ArrayList<TChannel>();
			if (tiMote.neutrinoInRadioMode)
			{
				fetchUrlWithReturnCode(String.format( "/control/getbouquet?bouquet=%1$s&mode=RADIO&epg=true&epginfo=false&format=json", channels));
			}
			else
			{
				fetchUrlWithReturnCode(String.format( "/control/getbouquet?bouquet=%1$s&mode=TV&epg=true&epginfo=false&format=json", channels));
			}
			Gson gson = new Gson();
			String resp = hClient.getPageContentString();
			resp = Utils.escapeFakeUnicode(resp);
			// The first Gson instance is replaced by one with HTML escaping disabled; only the
			// second instance parses.
			GsonBuilder gsonBuilder = new GsonBuilder();
	        gsonBuilder.disableHtmlEscaping();
	        gson = gsonBuilder.create();
	        // NFC composes decomposed accented letters, so an e followed by a combining accent
	        // becomes a single character before parsing.
	        resp = Normalizer.normalize(resp, Normalizer.Form.NFC);
			EPG epg = gson.fromJson(resp,EPG.class);
			if (epg.getSuccess().equals("true")) {
				for (NChannel channel : epg.getData().getChannels()){
					TChannel el = new TChannel();
					// The regex strips leading zeros but keeps a lone zero. For example, "00a1"
					// becomes "a1" and "000" becomes "0".
					el.setChId(channel.getShortId().replaceFirst("^0+(?!$)", ""));
					el.setName(channel.getName() != null ? channel.getName() : "-");
					// The full channel id serves both as the EPG key and as the stream id. zapto
					// appends getSingleEpg() to /control/zapto?, and getBouquetNextEPG matches on
					// the same value.
					el.setSingleEpg(channel.getId() != null ? channel.getId() : "-" );
					el.setStream(channel.getId() != null ? channel.getId() : "-");
					if (channel.getFirstEPG() != null)
					{
						// The percentage is parsed as an int. A null value gives 0, but
						// non-numeric text throws a NumberFormatException that nothing here
						// catches.
						el.setProgress(channel.getFirstEPG().getPercentage() != null ? Integer.parseInt(channel.getFirstEPG().getPercentage()) : 0);
						el.setActEpg(channel.getFirstEPG().getDescription() != null ? channel.getFirstEPG().getDescription() : "-");
						// The total time is taken as minutes and added to the start time by
						// calculateEndTime, giving a time1 such as "20:15 - 21:00".
						String endTime = calculateEndTime(channel.getFirstEPG().getStartTime(),Integer.parseInt(channel.getFirstEPG().getTimeTotal()));
						
						el.setTime1(channel.getFirstEPG().getStartTime() != null ? channel.getFirstEPG().getStartTime() + " - " + endTime : "-");
						el.setTitle(channel.getFirstEPG().getDescription() != null ? channel.getFirstEPG().getDescription() : "-");
						el.setDesc(channel.getFirstEPG().getInfo2() != null ? channel.getFirstEPG().getInfo2() : "-");
						el.setExttitle(channel.getFirstEPG().getInfo1() != null ? channel.getFirstEPG().getInfo1() : "-");
						el.setEpgLink(channel.getFirstEPG().getEventid());
					}
					else
					{
						// Without a current show every text field is "-", progress is 0, and the
						// EPG link is left unset.
						el.setProgress(0);
						el.setActEpg("-");
						el.setTime1("-");
						el.setDesc("-");
						el.setExttitle("-");
						el.setTitle("-");
					}
					// The second EPG entry is the following show and fills time2 and nextEpg the
					// same way.
					if (channel.getSecondEPG() != null)
					{
						String endTime = calculateEndTime(channel.getSecondEPG().getStartTime(),Integer.parseInt(channel.getSecondEPG().getTimeTotal()));
						el.setTime2(channel.getSecondEPG().getStartTime() != null ? channel.getSecondEPG().getStartTime() + " - " + endTime : "-");
						el.setNextEpg(channel.getSecondEPG().getDescription() != null ? channel.getSecondEPG().getDescription() : "-");
					}
					else
					{
						el.setTime2("-");
						el.setNextEpg("-");
					}
					chl.add(el);
				}
			}
		}
		return chl;
	}
	
	/**
	 * Adds duration minutes to an "HH:mm" start time and wraps at midnight. For example, "23:30"
	 * plus 45 gives t = 1410 + 45 = 1455, so nh = 24 % 24 = 0 and nm = 15, giving "00:15". A start
	 * without a colon throws ArrayIndexOutOfBoundsException.
	 */
	private String calculateEndTime(String startTime, int duration)
	{
		String [] hm = startTime.split(":");
		int h = Integer.parseInt(hm[0]);
		int m = Integer.parseInt(hm[1]);
		int t = h*60 + m;
		t = t+duration;
		// Negative totals are shifted by whole days before the division. For example, "00:10" plus
		// -20 gives -10, then 1430, which becomes "23:50".
		while (t < 0)
		{
			t = t + 24*60;
		}
		int nh = (t/60)%24;
		int nm = t%60;
		return String.format("%02d:%02d", nh, nm);
	}
	
	/**
	 * Always asks for TV mode. Each line is split on spaces: field 1 is the channel id, and
	 * everything after the second space is the name. For example, "1 abcd0042 Some Name" gives
	 * chId "42" (four characters dropped, then leading zeros) and name "Some Name". No EPG is
	 * loaded here, so every EPG field is "-".
	 */
	public ArrayList<TChannel> getChannelsLegacy(String channels){
		ArrayList<TChannel> chl = new ArrayList<TChannel>();
		String line = "";
		fetchUrlWithReturnCode(String.format( "/control/getbouquet?bouquet=%1$s&mode=TV", channels));
		InputStream is = new ByteArrayInputStream(hClient.getBytes());
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = in.readLine()) != null){
				TChannel el = new TChannel();
				el.setChId(line.split(" ")[1].substring(4).replaceFirst("^0+(?!$)", ""));
				el.setName(line.split(" ", 3)[2]);
				el.setSingleEpg(line.split(" ")[1]);
				el.setStream(line.split(" ")[1]);
				el.setTime2("-");
				el.setNextEpg("-");
				el.setProgress(0);
				el.setActEpg("-");
				el.setTime1("-");
				el.setTitle("-");
				el.setDesc("-");
				el.setExttitle("-");
				chl.add(el);
			}
		} catch (Exception e) {
			if (tiMote.debug) {
				Log.i("Broken Line = ", line);
				e.printStackTrace();
			}
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chl;
	}

	public String getStreamUrl(String stream){
		String streamPath = null;
		fetchUrlWithReturnCode("/control/zapto?" + stream);
		fetchUrlWithReturnCode("/control/build_live_url");
		InputStream is = new ByteArrayInputStream(hClient.getBytes());
		String line;
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = in.readLine()) != null)
				streamPath = line.split("/")[3];
		} catch (Exception e) {}
		return streamPath;
	}
	

	/**
	 * Fills EPG data into the given list in place and returns the same list object. Channels are
	 * keyed by getSingleEpg(); with duplicate keys the last channel wins. Each /control/epg?ext
	 * line is read as "channelId start duration eventId title…", with start and duration in
	 * seconds. The title (the fifth field, spaces kept) becomes actEpg and the eventId becomes the
	 * EPG link.
	 */
	public ArrayList<TChannel> getBouquetNextEPG(String bouquet, ArrayList<TChannel> myList){
		HashMap<String, TChannel> hm = new HashMap<String,TChannel>();
		for (TChannel t:myList){
			hm.put(t.getSingleEpg(), t);
		}
		fetchUrlWithReturnCode("/control/epg?ext");
		InputStream is = new ByteArrayInputStream(hClient.getBytes());
		String line;
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = in.readLine()) != null){
				if (hm.containsKey(line.split(" ")[0])){
					String channelId = line.split(" ")[0];
					myList.get(myList.indexOf(hm.get(channelId))).setActEpg(line.split(" ", 5)[4]);
					myList.get(myList.indexOf(hm.get(channelId))).setEpgLink(line.split(" ", 5)[3]);
					
					Long start = Long.parseLong(line.split(" ", 4)[1]);
					Long duration = Long.parseLong(line.split(" ", 4)[2]);
					
					SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm"); 
					Date d = new Date();
					
					// Progress is elapsed time over duration in percent and is not clamped. For
					// example, start 1000, duration 3600 and now = start + 900 s gives 25, while a
					// show not yet started gives a negative value.
					myList.get(myList.indexOf(hm.get(channelId))).setProgress(
						(int) (((double)(d.getTime()-(start*1000) ) /
						(duration*1000)) * 100));
					// Both times are formatted as "HH:mm" in the device's time zone, from seconds
					// times 1000.
					myList.get(myList.indexOf(hm.get(channelId))).setTime1(sf1.format(new Date(start*1000)) + " - " + sf1.format(new Date((start+duration)*1000)));

				}
			}
		} catch (Exception e) {
			// A bad line ends the loop; channels already updated keep their new values.
			e.printStackTrace();
		}
		return myList;
	}
	
	
	
	/**
	 * status and cec are ints where exactly 1 means true. The chosen menu map yields the request
	 * path for ID.
	 */
	public void powerAction(int ID, int status, int cec) {
		fetchUrlWithReturnCode(PowerMenu(1 == status, 1 == cec).get(ID));
	}

	/**
	 * In legacy mode the stream path comes from getStreamUrl, which zaps the receiver to that
	 * channel first. It is called through getInstance(), which may be a different object.
	 * Otherwise the channel id is appended after "/id=". Either way the intent asks for any video
	 * player.
	 */
	public Intent getStreamingIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String finalUrl;
		if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
		{
			finalUrl = tiMote.getProfileHandlerInstance().getProfileBaseStreamUrl()+"/"+ getInstance().getStreamUrl(url);
		}
		else
		{
			finalUrl = tiMote.getProfileHandlerInstance().getProfileBaseStreamUrl()+"/id=" + url;
		}
		intent.setDataAndType(Uri.parse(finalUrl), "video/*");
		return intent;
	}
	
	/**
	 * The movie location is appended to the FTP base URL when the profile's bFTPLinks flag is set,
	 * and to the HTTP base URL otherwise.
	 */
	public Intent getFileIntent(String movieLocation, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String finalUrl;
		if (tiMote.getProfileHandlerInstance().getActProfile().bFTPLinks)
		{
			finalUrl = tiMote.getProfileHandlerInstance().getProfileBaseFTPUrl()+ movieLocation;
			
		}
		else
		{
			finalUrl = tiMote.getProfileHandlerInstance().getProfileBaseUrl()+ movieLocation;
		}
		intent.setDataAndType(Uri.parse(finalUrl), "video/*");
		return intent;
	}

	public Intent imdbIntent(String title){
		return IntentFactory.getIMDbApp(title);
	}

	/**
	 * The receiver writes the screenshot as ss_timote, which is then loaded from
	 * /tmp/ss_timote.png at full resolution (inSampleSize 1). With both flags false no request is
	 * made and null is returned; a failed request also gives null.
	 */
	public Bitmap getScreenshot(Boolean withTV, Boolean withOSD){
		Bitmap bitmap = null;
		Boolean response = false;
		if(withOSD && withTV){
			response = fetchUrlWithReturnCode("/control/screenshot?name=ss_timote&osd=1&video=1");
		}		
		else if (withOSD){
			response = fetchUrlWithReturnCode("/control/screenshot?name=ss_timote&osd=1&video=0");
		}
		else if (withTV){
			response = fetchUrlWithReturnCode("/control/screenshot?name=ss_timote&osd=0&video=1");
		}
		if (response){

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			bitmap = hClient.loadBitmap("/tmp/ss_timote.png", options);		
		}
		return bitmap;
	}

	public Intent sharingIntent(String title) {
		return null;
	}

	/**
	 * These capability flags have fixed values and tell callers which optional features this
	 * connection offers.
	 */
	public Boolean isProvidingChannelEPGLong() {
		return false;
	}

	public Boolean isProvidingMovieEPGLong() {
		return false;
	}

	public Boolean showTimerDialogFromEPG() {
		return false;
	}

	public Boolean isAbleToSwitchFromRadioToTV() {
		return true;
	}
	
	public Boolean isProvidingTVRinOneButton() {
		return true;
	}
	
	public Boolean isProvidingAlternativeRCMap() {
		return false;
	}

	/**
	 * Returns true for TV and false when the reply contains the lowercase word "radio". setMode
	 * uses the opposite sense: true selects radio.
	 */
	public Boolean getMode() {
		fetchUrlWithReturnCode("/control/getmode");

		return hClient.getPageContentString().contains("radio") ? false : true;
	
	}

	public void setMode(boolean b) {
		if (b) {
			fetchUrlWithReturnCode("/control/setmode?radio");
		} else {
			fetchUrlWithReturnCode("/control/setmode?tv");
		}
	}

	/**
	 * The location is reduced to its mount prefix. Its first two segments are kept, or three under
	 * mnt/autofs. For example, "/media/hdd/movie/" becomes "media/hdd/movie" and then "media/hdd".
	 * The first reply line containing that prefix is split on whitespace. For example, "/dev/sda1
	 * 100G 40G 60G 40% /media/hdd" gives "40G / 100G" and 40.
	 */
	public TMovieSize getFreeSpace(String location) {
		
		TMovieSize size = new TMovieSize();
		fetchUrlWithReturnCode("control/exec?Y_Tools&free");
		String content = hClient.getPageContentString();
		if (location.endsWith("/"))
		{
			location = location.substring(0, location.length()-1);
		}
		if (location.startsWith("/"))
		{
			location = location.substring(1);
		}
		// A location with fewer than two segments after trimming throws
		// ArrayIndexOutOfBoundsException below.
		String[] locationTokens = location.split("/");
		if (location.contains("mnt/autofs"))
		{
			location = locationTokens[0]+"/"+locationTokens[1]+"/"+locationTokens[2];
		}
		else
		{
			location = locationTokens[0]+"/"+locationTokens[1];
		}
		// With no reply, or no matching line, the TMovieSize is returned as constructed.
		if (content != null && !content.isEmpty())
		{
			String[] tokens = content.split("\\n");
			for (String token : tokens) {
				if (token.contains(location)) {
					String [] line = token.split("\\s+");
					size.setSizeString(line[2] + " / " + line[1]);
					size.setPercentage(Integer.parseInt(line[4].replace("%", "")));
					break;
				}
			}
		}
		
		return size;
		
	}
	
	@Override
	public ArrayList<TChannel> getSimpleChannels(String channels) {
		// Den gibts bei Neutrino nicht, also gibt es hier die normale Kanalliste zurück
		return getChannels(channels);
	}

	/**
	 * Returns null when the reply is null or success is not "true"; callers must check for null.
	 */
	private ConfData getConfig(){
		fetchUrlWithReturnCode("control/config?config=neutrino&format=json");
		Gson gson = new Gson();
		String content = hClient.getPageContentString();
		content = Utils.escapeFakeUnicode(content);
		ConfData response = null; 
		if (content != null) {
			Conf retrievedConf = gson.fromJson(content,Conf.class);
			if (retrievedConf.getSuccess().equals("true")) {
				response = retrievedConf.getData();
			}
		}
		return  response;
	}
	
	/**
	 * An empty path means the recording directory from the receiver's configuration. If that
	 * configuration cannot be read, an empty list comes back without the ".." entry.
	 */
	public ArrayList<TMovie> getMovies(String moviePath){
		ArrayList<TMovie> movies = new ArrayList<TMovie>();
		if (moviePath.equals(""))
		{
			ConfData conf = getConfig();
			if (conf == null) {
				movies = new ArrayList<TMovie>();
				return  movies;
			}
			moviePath = conf.getNetwork_nfs_recordingdir();
		}
		fetchUrlWithReturnCode(String.format("/control/file?action=list&path=%1$s&format=json", moviePath));
		Gson gson = new Gson();
		String resp = hClient.getPageContentString();
		resp = Utils.escapeFakeUnicode(resp);
		GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
        resp = Normalizer.normalize(resp, Normalizer.Form.NFC);		
		NMovies retrievedMovies = gson.fromJson(resp,NMovies.class);
		
		if (retrievedMovies.getSuccess().equals("true")) {
			for (Filelist mov: retrievedMovies.getData().getFilelist()) {
				// A name counts as media when it contains one of these extension strings anywhere,
				// not only at the end. Such entries get type 0.
				if (mov.getName().contains(".mp3") || mov.getName().contains(".ts") || mov.getName().contains(".mkv") || mov.getName().contains(".avi") || mov.getName().contains(".xvid") || mov.getName().contains(".mpg") || mov.getName().contains(".mp4")) {
					TMovie el = new TMovie();
					// The display name turns underscores into spaces and removes every extension
					// string and the path. For example, "My_Show.ts" becomes "My Show".
					el.setName(mov.getName().replace("_", " ").replace(".mp3", "").replace(".ts", "").replace(".mkv", "").replace(".avi", "").replace(".xvid", "").replace(".mpg", "").replace(".mp4", "").replace(moviePath,""));
					el.setDesc(mov.getFullname());
					el.setEpg(mov.getFullname());
					el.setFullPath(mov.getFullname());
					el.setM3U(mov.getFullname());
					el.setType(0);
					movies.add(el);
				}
				else if (mov.getTypeStr().equals("dir")) {
					TMovie el = new TMovie();
					el.setName(mov.getName());
					el.setDesc(mov.getFullname());
					el.setEpg(mov.getFullname());
					el.setFullPath(mov.getFullname());
					el.setM3U(mov.getFullname());
					el.setType(1);
					movies.add(el);
				}
			}
		}
		// A ".." entry is put first unless the listing already has "." or "..". Its path is
		// moviePath + "/..", which the next call sends to the receiver as is.
		Boolean addDots = true;
		for (TMovie mov: movies)
		{
			if (mov.getName().equals(".") || mov.getName().equals("..")) addDots = false;
		}
		if (addDots)
		{
			TMovie mov = new TMovie();
			mov.setName("..");
			mov.setDesc(moviePath + "/" + mov.getName());
			mov.setEpg(mov.getDesc());
			mov.setFullPath(mov.getDesc());
			mov.setM3U(mov.getDesc());
			mov.setType(1);
			movies.add(0, mov);
		}
		return movies;
	}

	/**
	 * Legacy mode returns an empty list without any request. Each directory string serves as both
	 * location and display name.
	 */
	public ArrayList<TMovieLocation> getMovieLocations() {
		ArrayList<TMovieLocation> dirs = new ArrayList<TMovieLocation>();
		if (!tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
		{
			fetchUrlWithReturnCode("/control/getdir?dir=allmoviedirs&format=json&subdirs=false");
			Gson gson = new Gson();
			String content = hClient.getPageContentString();
			content = Utils.escapeFakeUnicode(content);
			if (content != null) {
				NMovieLocation retrievedLocations = gson.fromJson(content,NMovieLocation.class);
				if (retrievedLocations != null && retrievedLocations.getSuccess().equals("true")) {
					DirData response = retrievedLocations.getData();
					for (Dir dir : response.getDirs()) {
						TMovieLocation loc = new TMovieLocation();
						loc.setLocation(dir.getDir());
						loc.setLocationName(dir.getDir());
						dirs.add(loc);
					}
				}
			}
		}
		return dirs;
	}

	/**
	 * Only the first timer group of the JSON reply is read. A timer with no alarm entry, or with a
	 * non-numeric type or repeat, throws out of this method.
	 */
	public ArrayList<TTimer> getTimer(Context ctx, Boolean archive) {
		ArrayList<TTimer> chl;
		if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
		{
			chl = getTimerLegacy(ctx, archive);
		}
		else
		{
			chl = new ArrayList<TTimer>();
			fetchUrlWithReturnCode("/control/timer?format=json");
			Gson gson = new Gson();
			String content = hClient.getPageContentString();
			if (content != null) {
				Timerlist retrievedTimers = gson.fromJson(content,Timerlist.class);
				if (retrievedTimers != null && retrievedTimers.getSuccess().equals("true") && retrievedTimers.getData() != null
						&& retrievedTimers.getData().getTimer() != null && retrievedTimers.getData().getTimer().get(0) != null) {
					// Plugin, message and status texts are the event names for types 8, 6 and 4;
					// all other types use the title.
					for (Timer_list timer : retrievedTimers.getData().getTimer().get(0).getTimer_list()) {
						TTimer tTimer = new TTimer();
						tTimer.setChannelID(timer.getChannel_id());
						tTimer.setType(Integer.parseInt(timer.getType_number()));
						// the event name depends on the timer type
						if (tTimer.getType() == 8)
						{
							tTimer.setEventName(timer.getPlugin());
						}
						else if (tTimer.getType() == 6)
						{
							tTimer.setEventName(timer.getMessage());
						}
						else if (tTimer.getType() == 4)
						{
							tTimer.setEventName(timer.getStatus());
						}
						else
						{
							tTimer.setEventName(timer.getTitle());
						}
						tTimer.setChannelName(timer.getChannel_name());
						tTimer.setLocation(timer.getRecording_dir());
						tTimer.setAfterevent(0);
						// afterevent is fixed at 0 because the JSON reply is not read for it.
						tTimer.setRepeat(Integer.parseInt(timer.getRepeat().getNumber()));
						// The first stop entry gives the end time; without one the end time
						// equals the alarm time.
						if (timer.getStop() != null && timer.getStop().size() > 0)
						{
							tTimer.setEndtime(Long.parseLong(timer.getStop().get(0).getDigits()));
							if (timer.getChannel_name() != null && !timer.getChannel_name().isEmpty())
							{
								tTimer.setTimerTimeString(timer.getAlarm().get(0).getText() + " - " + timer.getStop().get(0).getTime() + " | " + timer.getChannel_name());
							}
							else
							{
								tTimer.setTimerTimeString(timer.getAlarm().get(0).getText() + " - " + timer.getStop().get(0).getTime());
							}
						}
						else
						{
							if (timer.getChannel_name() != null && !timer.getChannel_name().isEmpty())
							{
								tTimer.setTimerTimeString(timer.getAlarm().get(0).getText() + " - " + timer.getAlarm().get(0).getTime() + " | " + timer.getChannel_name());
							}
							else
							{
								tTimer.setTimerTimeString(timer.getAlarm().get(0).getText() + " - " + timer.getAlarm().get(0).getTime());
							}
							tTimer.setEndtime(Long.parseLong(timer.getAlarm().get(0).getDigits()));
						}
						tTimer.setStarttime(Long.parseLong(timer.getAlarm().get(0).getDigits()));
						// Times are in seconds and compared with now in milliseconds. For example,
						// start 1000 s, end 4600 s and now 2000 s gives "running"; once now
						// reaches the end the status is "-".
						if (tTimer.getStarttime() * 1000 > new Date().getTime())
						{
							tTimer.setStatusString("waiting");
						}
						else if (tTimer.getStarttime() * 1000 <= new Date().getTime() && new Date().getTime() < tTimer.getEndtime() * 1000)
						{
							tTimer.setStatusString("running");
						}
						else
						{
							tTimer.setStatusString("-");
						}
						tTimer.setTimerID(timer.getId());
						tTimer.setTimerDescriptionString(timer.getTitle());
						// Maps the type number to the string-array index. Types 1 and 2 both map
						// to 0, and type 5 maps to 3. Type 0 gives -1, which throws
						// ArrayIndexOutOfBoundsException.
						int typeIndex = Integer.parseInt(timer.getType_number());
						if (typeIndex > 1)
						{
							typeIndex = typeIndex - 2;
						}
						else
						{
							typeIndex--;
						}
						tTimer.setTimerTypeInfoString(ctx.getResources().getStringArray(R.array.ary_neutrino_timerevents_new)[typeIndex]);
						if (tTimer.getEventName() == null || tTimer.getEventName().isEmpty())
						{
							tTimer.setEventName("-");
						}
						chl.add(tTimer);
					}
				}
			}
		}
		return chl;
	}

	/**
	 * Reads the channel list first, so channel ids can be turned into names. Then each timer line
	 * is split on spaces: field 0 is the id, 1 the type, 2 the repeat, 4 the start, 6 the end, and
	 * field 7 onward the channel id. The first bad line ends the list.
	 */
	public ArrayList<TTimer> getTimerLegacy(Context ctx, Boolean archive) {
		ArrayList<TTimer> chl = new ArrayList<TTimer>();
		HashMap<String, String> hm = new HashMap<String, String>();
		fetchUrlWithReturnCode("/control/channellist");
		InputStream is = new ByteArrayInputStream(hClient.getBytes());
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = in.readLine()) != null) {
				hm.put(line.split(" ")[0], line.split(" ", 2)[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		fetchUrlWithReturnCode("/control/timer?format=id");
		InputStream is1 = new ByteArrayInputStream(hClient.getBytes());
		SimpleDateFormat sf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");
		BufferedReader in1 = new BufferedReader(new InputStreamReader(is1));
		try {
			while ((line = in1.readLine()) != null) {
				TTimer t = new TTimer();
				t.setTimerID(line.split(" ")[0]);
				// Event name and channel name both come from the channel-name lookup, while the
				// description holds the raw channel id.
				t.setEventName(hm.get(line.split(" ", 8)[7]));
				t.setTimerDescriptionString(line.split(" ", 8)[7]);
				t.setStarttime(Long.parseLong(line.split(" ", 8)[4]));
				t.setEndtime(Long.parseLong(line.split(" ", 8)[6]));
				if (t.getStarttime() * 1000 > new Date().getTime())
				{
					t.setStatusString("waiting");
				}
				else if (t.getStarttime() * 1000 <= new Date().getTime() && new Date().getTime() < t.getEndtime() * 1000)
				{
					t.setStatusString("running");
				}
				else
				{
					t.setStatusString("-");
				}
				t.setChannelName(hm.get(line.split(" ", 8)[7]));
				// Legacy types start at 1 and index ary_neutrino_timerevents at type - 1, a
				// different array from the JSON path.
				t.setTimerTypeInfoString(ctx.getResources().getStringArray(R.array.ary_neutrino_timerevents)[Integer.parseInt(line.split(" ")[1]) - 1]);
				t.setRepeat(Integer.parseInt(line.split(" ")[2]));
				t.setType(Integer.parseInt(line.split(" ")[1]));
				// Type 5 shows "dd-MM-yyyy HH:mm - HH:mm"; every other type shows only its start.
				if (t.getType() == 5)
				{
					t.setTimerTimeString(sf1.format(new Date(t.getStarttime() * 1000)) + " - " + sf2.format(new Date(t.getEndtime() * 1000)));
				}
				else
				{
					t.setTimerTimeString(sf1.format(new Date(t.getStarttime() * 1000)));
				}
				if (t.getEventName() == null || t.getEventName().isEmpty())
				{
					t.setEventName("-");
				}
				chl.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chl;
	}

	public Boolean deleteMovie(String data) {
		return null;
	}

	/**
	 * Returns whether the zap request succeeded, not whether the receiver actually switched.
	 */
	public Boolean zapto(TChannel channel) {
		return fetchUrlWithReturnCode("/control/zapto?"+ channel.getSingleEpg());
	}

	/**
	 * Fire-and-forget: returns before the request is sent and ignores its result.
	 */
	public void VolUp() {
    	fetchUrl("/control/rcem?KEY_VOLUMEUP");
	}
	
	public void VolDown() {
    	fetchUrl("/control/rcem?KEY_VOLUMEDOWN");
	}

	public Boolean sendTimer(TTimer timer) {

		String url;
		// The announce time equals the start time. rec_dir is left out when the location is empty
		// or the default "/media/hdd/movie", so the receiver uses its own directory.
		if(timer.getLocation() != null && !timer.getLocation().isEmpty() && !timer.getLocation().equals("/media/hdd/movie"))
			{
				url = String.format("/control/timer?action=new&alarm=%1$s&stop=%2$s&announce=%3$s&channel_id=%4$s&rs=1&update=1&type=%5$s&rec_dir=%6$s&msg=%7$s&rep=%8$s",
						timer.getStarttime(), timer.getEndtime(), timer.getStarttime(),timer.getChannelID(), timer.getType(), timer.getLocation(), Utils.escapeQueryText(timer.getEventName()),timer.getRepeat());
		
		
				
			}
		else
		{
			url = String.format("/control/timer?action=new&alarm=%1$s&stop=%2$s&announce=%3$s&channel_id=%4$s&rs=1&update=1&type=%5$s&msg=%6$s&rep=%7$s",
					timer.getStarttime(), timer.getEndtime(), timer.getStarttime(),timer.getChannelID(), timer.getType(), Utils.escapeQueryText(timer.getEventName()),timer.getRepeat());
		}
		url = url.replace("+", "%2B");
		// Plus signs and spaces are percent-encoded here, ampersands and hashes in the event name
		// above; other characters go into the URL unchanged.
		url = url.replace(" ", "%20");
		return fetchUrlWithReturnCode(url);
	}

	public Boolean editTimer(TTimer timer) {
		// Uses the new start and end times, and sends the recording directory whenever a location
		// is set. The event name and the URL are percent-encoded as in sendTimer.
		if(timer.getLocation() != null && !timer.getLocation().isEmpty())
		{
			// announce again reuses the new start time, and id selects the timer to change.
			return fetchUrlWithReturnCode(String.format("/control/timer?action=modify&alarm=%1$s&stop=%2$s&announce=%3$s&channel_id=%4$s&rs=1&id=%5$s&update=1&rec_dir=%6$s&type=%7$s&msg=%8$s&rep=%9$s",
					timer.getNewstarttime(), timer.getNewendtime(), timer.getNewstarttime(),timer.getChannelID(),timer.getTimerID(), timer.getLocation(), timer.getType(),Utils.escapeQueryText(timer.getEventName()),timer.getRepeat()).replace("+", "%2B").replace(" ", "%20"));
		}
		else{
			return fetchUrlWithReturnCode(String.format("/control/timer?action=modify&alarm=%1$s&stop=%2$s&announce=%3$s&channel_id=%4$s&rs=1&id=%5$s&type=%6$s&update=1&msg=%7$s&rep=%8$s",
					timer.getNewstarttime(), timer.getNewendtime(), timer.getNewstarttime(),timer.getChannelID(),timer.getTimerID(),timer.getType(), Utils.escapeQueryText(timer.getEventName()),timer.getRepeat()).replace("+", "%2B").replace(" ", "%20"));
		}
	}

	/**
	 * Uses a different endpoint from the other timer calls and needs only the timer id.
	 */
	public Boolean deleteTimer(TTimer timer) {
		return fetchUrlWithReturnCode("/fb/timer.dbox2?action=remove&id=" + timer.getTimerID());
	}

	/**
	 * Delegates to UrlStoreNeutrino, whose map goes from menu item ids to request paths for the
	 * given standby and CEC state.
	 */
	public HashMap<Integer,String> PowerMenu(Boolean inStandby, Boolean cec) {
		return UrlStoreNeutrino.getPMMap(inStandby, cec);
	}

	/**
	 * Reports on handler: 1 if the receiver answered as expected, 2 if something else answered, 0
	 * on failure. A null profile reports 0 at once, without a thread.
	 */
	public void conCheck(final Handler handler, int timeout, TProfile prof) {
		if (prof==null) {
			handler.sendEmptyMessage(0);
			return;
		}
		// Captured so a result is dropped when the user switches profile while the check runs.
		final int profileKey = prof.key;
		Thread t = new Thread() {
			public void run() {
				Boolean otherReply = false; 
				Boolean response = false;
				if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
				{
					response = fetchUrlWithReturnCode("/control/info");
				}
				else
				{
					// In JSON mode an empty or failed reply falls back to /control/info. If that
					// works, the active profile is switched to legacy mode and saved, which
					// changes every later call.
					response = fetchUrlWithReturnCode("/control/getchannel?epg=false&epginfo=false&format=json");
					if (!response || hClient.getPageContentString() == null || hClient.getPageContentString().isEmpty() )
					{
						response = fetchUrlWithReturnCode("/control/info");	
						if (response)
						{
							// This local shadows the parameter; it is the active profile that gets
							// updated.
							TProfile prof = tiMote.getProfileHandlerInstance().getActProfile();
							prof.bLegacyMode = true;
							tiMote.getProfileHandlerInstance().updateProfile(prof);
							
						}
					}
				}
				//check if its a neutrino
				if (response)
				{
					// Legacy replies must contain the expected name string. JSON replies must
					// contain the exact text "\"success\": \"true\"", with one space after each
					// colon, so differently spaced JSON counts as another device.
					if (!(hClient.getPageContentString().contains("Neutrino")) && tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
					{
						otherReply = true;
						response = false;
						
					}
					else if (!(hClient.getPageContentString().contains("\"success\": \"true\"")) && !tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
					{
						otherReply = true;
						response = false;
					}
				}
				// a reply that mentions Neutrino still counts as reachable
				if (response == false)
				{
					try
					{
						if (hClient.getPageContentString()!=null)
						{
							if (hClient.getPageContentString().length() > 5){
								if (hClient.getPageContentString().contains("Neutrino")){
									response = true;
								}
							}
						}

					}catch(Exception e){}
				}
					// The message is sent only while the checked profile is still the active one;
					// otherwise the handler gets nothing.
					if (profileKey == tiMote.getProfileHandlerInstance().getActProfile().key){
						if (response)

							handler.sendEmptyMessage(1);
						else if (otherReply)
							handler.sendEmptyMessage(2);

						else
							// Fehler!
							handler.sendEmptyMessage(0);
					}
			}
		};

		t.start();

	}

	public TMovieEpg getMovieEpg(String movieUrl) {
		TMovieEpg movieEpg = new TMovieEpg();
		
		NMovieEpgContentHandler mch = null;
		// The XML and cover files sit next to the movie with its extension replaced (spaces escaped). A URL without
		// a dot makes substring throw.
		int index = movieUrl.lastIndexOf('.');
		String basePath = movieUrl.substring(0, index).replace(" ", "%20");
		fetchUrlWithReturnCode(basePath + ".xml");
		try {
			// Setting this system property selects the XmlPull SAX driver for every later
			// XMLReaderFactory call in the process.
			System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			mch = new NMovieEpgContentHandler();
			xmlReader.setContentHandler(mch);
			
			ByteArrayInputStream is = new ByteArrayInputStream(hClient.getBytes());
			xmlReader.parse(new InputSource(is));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// When the XML had no movie data, the title falls back to "-".
		if (mch.getMovieEpg() != null)
			movieEpg = mch.getMovieEpg();
		else
		{
			movieEpg = new TMovieEpg();
			movieEpg.setTitle("-");
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
		// Cover lookup order: base.jpg, then base.png. Then, for bases longer than 15 characters,
		// the base with its last 15 characters cut: .png, then .jpg. The cover stays null when
		// none loads.
		Bitmap bm = hClient.loadBitmap(basePath + ".jpg", options);
		if (bm == null) bm = hClient.loadBitmap(basePath + ".png", options);
		if (bm == null && basePath.length()>15) 
		{
			String shortPath = basePath.substring(0, basePath.length()-15);
			bm = hClient.loadBitmap(shortPath + ".png", options);
			if (bm == null) bm = hClient.loadBitmap(shortPath + ".jpg", options);
		}
		movieEpg.setCover(bm);
		return movieEpg;
	}
	
	/**
	 * Lines are read as title, then extended title, then description. Later lines are joined with
	 * no separator, so line breaks in the description are lost. A read error returns what was read
	 * so far.
	 */
	public TChannelEpg getChannelEpg(String channelID, String eventID) {
		String line;
		String title = "";
		String extTitle = "";
		String desc = "";
		fetchUrlWithReturnCode("/control/epg?eventid=" + eventID);
		InputStream is = new ByteArrayInputStream(hClient.getBytes());

		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		int i = 0;
		try {
			while ((line = in.readLine()) != null){
				switch (i) {
				case 0:
					title = line;
					break;
				case 1:
					extTitle = line;
					break;
				default:
					desc += line;
				}
				
				
				i++;
			}
		} catch (Exception e) {
		}
		return new TChannelEpg(title,extTitle,desc);

	}

	/**
	 * In JSON mode the arguments are not used. The first channel of the reply is the current one.
	 * A failed or empty reply gives an empty TActChannel.
	 */
	@Override
	 public TActChannel getActChannel(String none, String noneext){
		TActChannel actChannelLegacy;
		if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
		{
			actChannelLegacy = getActChannelLegacy(none, noneext);
		}
		else 
		{
			fetchUrlWithReturnCode("/control/getchannel?format=json&epg=true");
			Gson gson = new Gson();
			String content = hClient.getPageContentString();
			content = Utils.escapeFakeUnicode(content);
			TActChannel actChannel = new TActChannel();
			
			if (content != null && !content.isEmpty()) {
				NActChannelData retrievedChannel = gson.fromJson(content,NActChannelData.class);
						
				if (retrievedChannel.getSuccess().equals("true")) {
					NChannel current = retrievedChannel.getData().getChannel().get(0);
					actChannel.setCName(current.getName());
					FirstEPG firstEPG = current.getFirstEPG();
					actChannel.setChid(current.getShortId());
					actChannel.setStream(current.getId());
					// A channel without EPG, e.g. a radio channel, gives its name and ids alone.
					if (firstEPG == null) return actChannel;
					actChannel.setEpgLink(firstEPG.getEventid());
					String endTime = calculateEndTime(firstEPG.getStartTime(),Integer.parseInt(firstEPG.getTimeTotal()));
					
					actChannel.setTime(firstEPG.getStartTime() != null ? firstEPG.getStartTime() + " - " + endTime : "-");
					// A non-numeric percentage throws a NumberFormatException out of this method.
					actChannel.setProgres(Integer.parseInt(firstEPG.getPercentage()));
					
					actChannel.setOnAir(firstEPG.getDescription());
					actChannel.setExtTitle(firstEPG.getDescription());
					actChannel.setDescription(firstEPG.getInfo1());
					// The extended description is cleared when info2 already appears inside info1.
					// For example, info1 "A. B." and info2 "B." gives "".
					if (!actChannel.getDescription().contains(firstEPG.getInfo2())) actChannel.setExtDescription(firstEPG.getInfo2());
					else actChannel.setExtDescription("");
					return actChannel;
				}	
			}
			actChannelLegacy = new TActChannel();
		}
		return actChannelLegacy;
		
	}
	
	
	/**
	 * Gets the current channel id, parses its XML EPG with NActChannelContentHandler, then takes
	 * the name from the first channel-list line containing that id. That is a substring match, so
	 * a longer id that contains it also matches.
	 */
	public TActChannel getActChannelLegacy(String none, String noneext){
		NActChannelContentHandler achch = null;
		String channelName = "";
		fetchUrlWithReturnCode("/control/getonidsid");
		String channelId = hClient.getPageContentString().trim();
		fetchUrlWithReturnCode(String.format("/control/epg?xml=true&channelid=%1$s&details=true",channelId ));
		try {
			System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			achch = new NActChannelContentHandler();
			xmlReader.setContentHandler(achch);
		
			ByteArrayInputStream is = new ByteArrayInputStream(hClient.getBytes());
			xmlReader.parse(new InputSource(is));
			String line ; 
			fetchUrlWithReturnCode("/control/channellist");
			InputStream isu = new ByteArrayInputStream(hClient.getBytes());
			BufferedReader in = new BufferedReader(new InputStreamReader(isu));
			try {
				while ((line = in.readLine()) != null) {
					if (line.contains(channelId)) {
						channelName = line.split(" ", 2)[1];
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		TActChannel actChannel;
		// Without a parsed current event an empty TActChannel is returned, and the name and id
		// read above are discarded.
		if (achch.current != null) {
			achch.current.setCName(channelName);
			achch.current.setChid(channelId);
			achch.current.setStream(channelId);
			actChannel = achch.current;
		}
		
		else actChannel = new TActChannel();
		return actChannel;
		
	}
			
	/**
	 * Reads the first three lines as sig, snr and ber. Each value comes from characters 4 to 7,
	 * trimmed. For example, "abc: 87 " gives " 87 ", so 87. A shorter or non-numeric line stops
	 * parsing and leaves urc unset.
	 */
	public TSignal getSignal() {
		String line;
		TSignal signal = new TSignal();
		fetchUrlWithReturnCode("/control/signal");
		InputStream is = new ByteArrayInputStream(hClient.getBytes());
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		int i = 0;
		try {
			while ((line = in.readLine()) != null){
				switch (i) {
				case 0:
					signal.setSig(Integer.parseInt(line.substring(4, 8).trim()));
					break;
				case 1:
					signal.setSnr(Integer.parseInt(line.substring(4, 8).trim()));
					break;
				case 2:
					signal.setBer(Integer.parseInt(line.substring(4, 8).trim()));
					break;
				}
				i++;
			}
			signal.setUrc(0);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return signal;
	}

	public ArrayList<TSingleEpg> getSingleEpg(String serviceName, String service, Boolean search, String srch) {
		ArrayList<TSingleEpg> list;

		try {
			if (!search){                                               //Suchanfrage daher, falls search false, xml EPG-Liste
				NSingleEpgContentHandler chach = null;
				try {
					System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
					XMLReader xmlReader = XMLReaderFactory.createXMLReader();
					chach = new NSingleEpgContentHandler(search, service);
					xmlReader.setContentHandler(chach);
					
					// Quotes and spaces in the channel id are percent-encoded for the query. The
					// handler collects the channel's events into epgs.
					fetchUrlWithReturnCode(String.format("/control/epg?xml=true&channelid=%1$s&details=true",service.replace("\"", "%22").replace(" ", "%20"))  );
					ByteArrayInputStream is = new ByteArrayInputStream(hClient.getBytes());
					xmlReader.parse(new InputSource(is));

				} catch (SAXException e) {
					if (tiMote.debug)
						e.printStackTrace();
				} catch (IOException e) {
					if (tiMote.debug)
						e.printStackTrace();
				}
				if (chach.epgs != null) return chach.epgs;
				else return new ArrayList<TSingleEpg>();
		
			}
			else {										             //Wenn Suchanfrage, dann wird nur die Liste satt xml verwendet
				// The search text is percent-encoded for the JSON search; the legacy search matches it
				// as typed.
				if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)
				{
					return getSingleEpgSearchLegacy(serviceName, service, search, srch);
				}
				else
				{
					// A failed request returns an empty list.
					if (!fetchUrlWithReturnCode(String.format( "/control/epgsearch?search=%1$s&format=json&epginfo=true",URLEncoder.encode(srch, "UTF-8").replace("+", "%20"))))
						return new ArrayList<TSingleEpg>();
					Gson gson = new Gson();
					String resp = hClient.getPageContentString();
					list = new ArrayList<TSingleEpg>();
					resp = Utils.escapeFakeUnicode(resp);
					GsonBuilder gsonBuilder = new GsonBuilder();
			        gsonBuilder.disableHtmlEscaping();
			        gson = gsonBuilder.create();
			        resp = Normalizer.normalize(resp, Normalizer.Form.NFC);		
					NEPGSearch epg = gson.fromJson(resp,NEPGSearch.class);
					
					// sf3 parses the reply's date and time in the device's time zone. sf2 gives
					// the "dd:MM HH:mm" start shown before the "HH:mm" end.
					SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
					SimpleDateFormat sf2 = new SimpleDateFormat("dd:MM HH:mm");
					SimpleDateFormat sf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					if (epg.getSuccess().equals("true")) {
						for (Epgsearch resultItem : epg.getData().getEpgsearch()) {
							TSingleEpg epgItem = new TSingleEpg();
							Date startDate;
							try {
								startDate = sf3.parse(resultItem.getDate() + " " + resultItem.getTime());
							} catch (ParseException e) {
								// One unparseable date discards the whole result, including items
								// already added.
								return new ArrayList<TSingleEpg>();
							}
							long startTime = startDate.getTime()/1000;
							epgItem.setStarttime("" +startTime);
							// The stop time is the start plus the reported duration in minutes, so
							// a duration of 60 ends 3600 seconds later.
							epgItem.setStopttime("" + (startTime+(Long.parseLong(resultItem.getDuration())*60)));
							
							epgItem.setTime(sf2.format(startDate) + " - " + sf1.format(new Date(Long.parseLong(epgItem.getStopttime())*1000)));
							epgItem.setText(resultItem.getEpgtitle());
							epgItem.setTitle(resultItem.getEpgtitle());
							epgItem.setExtTitle(resultItem.getInfo1());
							epgItem.setDescription(resultItem.getInfo2());
							epgItem.setChannelID(resultItem.getChannel_id());
							epgItem.setEventID(resultItem.getEventid());
							epgItem.setChannelName(resultItem.getChannelname());
							list.add(epgItem);
						}
					}
					return list;
				}
			}
			
		}
		catch (Exception e)
		{
			if (tiMote.debug) e.printStackTrace();
		}
		// Reached only when an exception escapes the branches above, such as a parse error or null
		// data in the reply.
		list = new ArrayList<TSingleEpg>();
		return list;
	}
	
	
	/**
	 * Builds a map from channel id to name, then scans every /control/epg?ext line. Each line
	 * whose title contains the search text, ignoring case, becomes a result. Start and stop are
	 * seconds, and no description is filled in.
	 */
	private ArrayList<TSingleEpg> getSingleEpgSearchLegacy(String serviceName, String service, Boolean search, String srch){
		
		ArrayList<TSingleEpg> ls = new ArrayList<TSingleEpg>();
		Map<String,String> mymap = new HashMap<String,String>();
		fetchUrlWithReturnCode("/control/channellist");
		InputStream isu = new ByteArrayInputStream(hClient.getBytes());
		BufferedReader in = new BufferedReader(new InputStreamReader(isu));
		String line;
		try {
			while ((line = in.readLine()) != null) {
				mymap.put(line.split(" ")[0].trim(), line.split(" ",2)[1].trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		fetchUrlWithReturnCode("/control/epg?ext");
		InputStream is = new ByteArrayInputStream(hClient.getBytes());
		SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sf2 = new SimpleDateFormat("dd:MM HH:mm");
		BufferedReader in1 = new BufferedReader(new InputStreamReader(is));
		try {

			while ((line = in1.readLine()) != null) {
				// Pattern.quote makes the text match literally, so "News+" finds "news+" but not
				// "Newss".
				Pattern pattern = Pattern.compile(Pattern.quote(srch), Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(line.split(" ", 5)[4]);
				if (matcher.find()) {
					TSingleEpg ts = new TSingleEpg();

					ts.setEventID(line.split(" ", 5)[3]);
					ts.setStarttime(line.split(" ", 4)[1]);
					ts.setText(line.split(" ", 5)[4]);
					ts.setTitle(line.split(" ", 5)[4]);
					Long start = Long.parseLong(line.split(" ", 4)[1]);
					Long duration = Long.parseLong(line.split(" ", 4)[2]);
					ts.setStopttime("" + (start+duration));
					ts.setTime(sf2.format(new Date(start * 1000)) + " - " + sf1.format(new Date((start + duration) * 1000)));
					ts.setChannelName(mymap.get(line.split(" ", 4)[0].trim()));
					ts.setChannelID(line.split(" ", 4)[0].trim());
					ls.add(ts);
					
					
				}

			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ls;
	}

	/**
	 * Blocks until the key request finishes and ignores its outcome. The handler always gets 1
	 * afterward, even for an id missing from the map.
	 */
	public void Buttonpress(int id, Handler handler, int configRCM) {
		HashMap<Integer, String> rcMap = UrlStoreNeutrino.getRCMap();
		String url = rcMap.get(id);

		try {			
				fetchUrlWithReturnCode(url);
		} catch (Exception e) {
		}
		handler.sendEmptyMessage(1);
	}

	public void sendMessage(String msg, Boolean popup){
		// Newlines, ampersands, hashes, spaces and quotes are percent-encoded; all other
		// characters are sent unchanged.
		String s = Utils.escapeQueryText(msg.replace("\n", "%0A"));
		// popup selects a popup message; otherwise nmsg sends a plain notification. Both return at
		// once, without a result.
		if (popup){
			fetchUrl(("/control/message?popup=" + s).replace(" ", "%20").replace("\"", "%22"));
		}
		else{
			fetchUrl(("/control/message?nmsg=" + s).replace(" ", "%20").replace("\"", "%22"));
		}
	}

	public HashMap<Integer, String> getRCMap() {
		return UrlStoreNeutrino.getRCMap();
	}

	/**
	 * Starts the request on a new thread and returns at once. The outcome is not recorded, and
	 * lastFetchResult is left unchanged.
	 */
	public void fetchUrl(String url) {
		Thread t = new Thread() {
			public void run() {
				Log.i("Warum mach ich nix", url);
				hClient.fetchPageContent(url);
			}
		};
		t.start();
	}

	/**
	 * Runs the request on a worker thread and joins it, so the caller blocks as with a direct
	 * call. The join makes the worker's write to lastFetchResult visible here. An interrupt while
	 * waiting returns false.
	 */
	@Override
	public Boolean fetchUrlWithReturnCode(String url) {
		
		Thread t = new Thread() {
			public void run() {
					lastFetchResult = hClient.fetchPageContent2(url);
			}
		};
		t.start();
		
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			lastFetchResult = false;
		}
		return lastFetchResult;
	}

	public void fetchUrlWithProfile(String url, TProfile tp) {
	}

	public void webPlay(String url, boolean b2b, TProfile tp) {
	}

}
