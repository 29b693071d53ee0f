/*
 * Holds the relative HTTP paths for the receiver's web interface, plus lookup tables that turn
 * Android view ids into request paths. Plain constants are appended to a base address, those
 * ending in "?" or "=" expect parameters after them, and the timer templates take positional %n$s
 * arguments for String.format. Each of the three static getters builds a new HashMap on every
 * call, stores it in a public static field and returns it, so a caller holding an earlier map
 * keeps the old instance.
 */
package eu.cysatix.timote.conn.e2;

import eu.cysatix.timote.R;

import java.util.HashMap;

public class UrlStoreEnigma2 {

	/**
	 * Paths without a trailing separator are requested as they are.
	 */
	public static final String ALLSERVICES = "/web/getallservices";
	public static final String SERVICES = "/web/getservices";
    public static final String SUBSERVICES = "/web/subservices";
    public static final String SUBSERVICES_STREAM = "/web/streamsubservices?";
	/**
	 * Each of these ends just before a value, so the caller appends a service or bouquet
	 * reference, search text or query string.
	 */
	public static final String EPG_NOW = "/web/epgnow?bRef=";
	public static final String EPG_NEXT = "/web/epgnext?bRef=";
	public static final String EPG_SERVICE = "/web/epgservice?sRef=";
	public static final String EPG_BOUQUET = "/web/epgbouquet?bRef=";
	public static final String EPG_SEARCH = "/web/epgsearch?search=";
	public static final String EPG_SERVICE_NOW = "/web/epgservicenow?";
	public static final String EPG_SERVICE_NEXT = "/web/epgservicenext?";
	public static final String ABOUT = "/web/about";
	/**
	 * The three grabs differ only in mode and write to the same filename on the receiver, so each
	 * grab replaces the one before it.
	 */
	public static final String SCREENSHOT_ALL = "/grab?mode=all&format=jpg&filename=/tmp/timotess";
	public static final String SCREENSHOT_OSD = "/grab?mode=osd&format=jpg&filename=/tmp/timotess";
	public static final String SCREENSHOT_VIDEO = "/grab?mode=video&format=jpg&filename=/tmp/timotess";
	public static final String TIMER_LIST = "/web/timerlist";
    public static final String FILE = "/file?";
	/**
	 * Takes eight arguments in order: service reference, repeat, begin, end, name, directory,
	 * justplay and afterevent; description, eit and disabled are fixed. String.format with fewer
	 * arguments throws MissingFormatArgumentException.
	 */
	public static final String TIMER_ADD = "/web/timeradd?" +
			"sRef=%1$s" +
			"&repeated=%2$s" +
			"&begin=%3$s" +
			"&end=%4$s" +
			"&name=%5$s" +
			"&description=NONE" +
			"&dirname=%6$s" +
			"&eit=0" +
			"&disabled=0" +
			"&justplay=%7$s" +
			"&afterevent=%8$s";
    /**
     * Needs only service reference, event id and directory, unlike TIMER_ADD, which spells out
     * times and name.
     */
    public static final String TIMER_ADD_BY_EVENT_ID ="/web/timeraddbyeventid?"+
            "&sRef=%1$s" +
            "&eventid=%2$s" +
            "&dirname=%3$s";
	/**
	 * Takes thirteen arguments: the new service, repeat, begin, end, name, description, directory,
	 * eit, justplay and afterevent. These are followed by the old begin, end and channel that
	 * identify the timer being replaced, which deleteOldOnSave=1 asks to remove.
	 */
	public static final String TIMER_CHANGE = "/web/timerchange?" +
	        "sRef=%1$s" +
	        "&repeated=%2$s" +
	        "&begin=%3$s" +
	        "&end=%4$s" +
	        "&name=%5$s" +
	        "&description=%6$s" +
	        "&dirname=%7$s" +
	        "&eit=%8$s" +
	        "&disabled=0" +
	        "&justplay=%9$s" +
	        "&afterevent=%10$s" +
	        "&beginOld=%11$s" +
	        "&endOld=%12$s" +
	        "&channelOld=%13$s" +
	        "&deleteOldOnSave=1";
	/**
	 * The service reference, begin and end passed here identify the timer, matching the values
	 * read from the timer list.
	 */
	public static final String TIMER_DELETE = "/web/timerdelete?" +
			"sRef=%1$s" +
			"&begin=%2$s" +
			"&end=%3$s";
	/**
	 * Both are sent as they are, without arguments.
	 */
	public static final String TIMER_CLEANUP = "/web/timercleanup?cleanup=true";
	public static final String TIMER_WRITE = "/web/timerlistwrite?write=saveWriteNow";

	public static final String TAGS = "/web/gettags";
	
	public static final String SIGNAL = "/web/signal";
	public static final String CURRENT = "/web/getcurrent";
	/**
	 * The service reference is appended directly after "sRef=".
	 */
	public static final String ZAP = "/web/zap?" +
			"sRef=";
	public static final String VOLUME = "/web/vol?";
	public static final String MESSAGE = "/web/message?";
	public static final String POWERSTATE = "/web/powerstate?";
	public static final String MOVIES = "/web/movielist";
	public static final String MOVIESDIR = "/web/movielist?dirname=";
	/**
	 * The root parameter is left empty and the file path is appended after "file=".
	 */
	public static final String MOVIE_PLAY = "/web/mediaplayerplay?root=&file=";
	public static final String MOVIE_DELETE = "/web/moviedelete?sRef=";
	public static final String SLEEPTIMER = "/web/sleeptimer?"; 
	public static final String SETTINGS = "/web/settings";
	public static final String DEVICE_INFO = "/web/deviceinfo";
	public static final String LOCATIONS = "/web/getlocations";
	public static final String LOCATIONS_CURRENT = "/web/getcurrlocation";
	/**
	 * The tables below repeat this same prefix in each value.
	 */
	public static final String REMOTECONTROL = "/web/remotecontrol?command=";
	
	/**
	 * Filled only by the getters below; each stays null until its matching getter runs.
	 */
	public static HashMap<Integer, String> rcmap;
	public static HashMap<Integer, String> rcmap2;
	public static HashMap<Integer, String> PMMap;
	
	/**
	 * Maps each power dialog button id to a powerstate request with newstate 0 to 3.
	 */
	public static HashMap<Integer, String> getPMMap(){
		PMMap = new HashMap<Integer, String>();
		PMMap.put(R.id.dlg_pwr_sd, "/web/powerstate?newstate=1");
		PMMap.put(R.id.dlg_pwr_rb, "/web/powerstate?newstate=2");
		PMMap.put(R.id.dlg_pwr_rg, "/web/powerstate?newstate=3");
		PMMap.put(R.id.dlg_pwr_sb, "/web/powerstate?newstate=0");
		return PMMap;
	}
	
	/**
	 * Maps remote keypad view ids to remotecontrol commands; digits 1 to 9 send 2 to 10 and 0
	 * sends 11.
	 */
	public static HashMap<Integer, String> getRCMap(){
		rcmap = new HashMap<Integer,String>();
		rcmap.put(R.id.RC_1,"/web/remotecontrol?command=2");
		rcmap.put(R.id.RC_2,"/web/remotecontrol?command=3");
		rcmap.put(R.id.RC_3,"/web/remotecontrol?command=4");
		rcmap.put(R.id.RC_4,"/web/remotecontrol?command=5");
		rcmap.put(R.id.RC_5,"/web/remotecontrol?command=6");
		rcmap.put(R.id.RC_6,"/web/remotecontrol?command=7");
		rcmap.put(R.id.RC_7,"/web/remotecontrol?command=8");
		rcmap.put(R.id.RC_8,"/web/remotecontrol?command=9");
		rcmap.put(R.id.RC_9,"/web/remotecontrol?command=10");
		rcmap.put(R.id.RC_0,"/web/remotecontrol?command=11");
		// Channel down and up send the same codes as Left and Right, 105 and 106.
		rcmap.put(R.id.RC_ChDown,"/web/remotecontrol?command=105");
		rcmap.put(R.id.RC_ChUp,"/web/remotecontrol?command=106");
		rcmap.put(R.id.RC_Down,"/web/remotecontrol?command=108");
		rcmap.put(R.id.RC_Exit,"/web/remotecontrol?command=174");
		rcmap.put(R.id.RC_Fwd,"/web/remotecontrol?command=208");
		rcmap.put(R.id.RC_Green,"/web/remotecontrol?command=399");
		rcmap.put(R.id.RC_Info,"/web/remotecontrol?command=138");
		rcmap.put(R.id.RC_Left,"/web/remotecontrol?command=105");
		rcmap.put(R.id.RC_Menu,"/web/remotecontrol?command=139");
		rcmap.put(R.id.RC_Mute,"/web/remotecontrol?command=113");
		rcmap.put(R.id.RC_Ok,"/web/remotecontrol?command=352");
		rcmap.put(R.id.RC_Play,"/web/remotecontrol?command=207");
		rcmap.put(R.id.RC_Pause,"/web/remotecontrol?command=119");
		rcmap.put(R.id.RC_Power,"/web/remotecontrol?command=116");
		rcmap.put(R.id.RC_Rec,"/web/remotecontrol?command=167");
		rcmap.put(R.id.RC_Red,"/web/remotecontrol?command=398");
		rcmap.put(R.id.RC_Right,"/web/remotecontrol?command=106");
		rcmap.put(R.id.RC_Rwd,"/web/remotecontrol?command=168");
		rcmap.put(R.id.RC_Stop,"/web/remotecontrol?command=128");
		rcmap.put(R.id.RC_Text,"/web/remotecontrol?command=388");
		rcmap.put(R.id.RC_Up,"/web/remotecontrol?command=103");
		rcmap.put(R.id.RC_VolDown,"/web/remotecontrol?command=114");
		rcmap.put(R.id.RC_VolUp,"/web/remotecontrol?command=115");

		rcmap.put(R.id.RC_EPG, "/web/remotecontrol?command=365");
		rcmap.put(R.id.RC_Blue, "/web/remotecontrol?command=401");
		rcmap.put(R.id.RC_Yellow, "/web/remotecontrol?command=400");
		rcmap.put(R.id.RC_TV, "/web/remotecontrol?command=377");
		rcmap.put(R.id.RC_RADIO, "/web/remotecontrol?command=385");
		rcmap.put(R.id.RC_FAV, "/web/remotecontrol?command=364");
		
		return rcmap;
	}
	
	/**
	 * Same keys as getRCMap; only channel up and down, forward, info, play and rewind send other
	 * codes.
	 */
	public static HashMap<Integer, String> getRCMap2(){
		rcmap2 = new HashMap<Integer,String>();
		rcmap2.put(R.id.RC_1,"/web/remotecontrol?command=2");
		rcmap2.put(R.id.RC_2,"/web/remotecontrol?command=3");
		rcmap2.put(R.id.RC_3,"/web/remotecontrol?command=4");
		rcmap2.put(R.id.RC_4,"/web/remotecontrol?command=5");
		rcmap2.put(R.id.RC_5,"/web/remotecontrol?command=6");
		rcmap2.put(R.id.RC_6,"/web/remotecontrol?command=7");
		rcmap2.put(R.id.RC_7,"/web/remotecontrol?command=8");
		rcmap2.put(R.id.RC_8,"/web/remotecontrol?command=9");
		rcmap2.put(R.id.RC_9,"/web/remotecontrol?command=10");
		rcmap2.put(R.id.RC_0,"/web/remotecontrol?command=11");
		// Here the channel keys get their own codes, 403 and 402, instead of sharing those of Left
		// and Right.
		rcmap2.put(R.id.RC_ChDown,"/web/remotecontrol?command=403");
		rcmap2.put(R.id.RC_ChUp,"/web/remotecontrol?command=402");
		rcmap2.put(R.id.RC_Down,"/web/remotecontrol?command=108");
		rcmap2.put(R.id.RC_Exit,"/web/remotecontrol?command=174");
		rcmap2.put(R.id.RC_Fwd,"/web/remotecontrol?command=163");
		rcmap2.put(R.id.RC_Green,"/web/remotecontrol?command=399");
		rcmap2.put(R.id.RC_Info,"/web/remotecontrol?command=358");
		rcmap2.put(R.id.RC_Left,"/web/remotecontrol?command=105");
		rcmap2.put(R.id.RC_Menu,"/web/remotecontrol?command=139");
		rcmap2.put(R.id.RC_Mute,"/web/remotecontrol?command=113");
		rcmap2.put(R.id.RC_Ok,"/web/remotecontrol?command=352");
		rcmap2.put(R.id.RC_Play,"/web/remotecontrol?command=164");
		rcmap2.put(R.id.RC_Pause,"/web/remotecontrol?command=119");
		rcmap2.put(R.id.RC_Power,"/web/remotecontrol?command=116");
		rcmap2.put(R.id.RC_Rec,"/web/remotecontrol?command=167");
		rcmap2.put(R.id.RC_Red,"/web/remotecontrol?command=398");
		rcmap2.put(R.id.RC_Right,"/web/remotecontrol?command=106");
		rcmap2.put(R.id.RC_Rwd,"/web/remotecontrol?command=165");
		rcmap2.put(R.id.RC_Stop,"/web/remotecontrol?command=128");
		rcmap2.put(R.id.RC_Text,"/web/remotecontrol?command=388");
		rcmap2.put(R.id.RC_Up,"/web/remotecontrol?command=103");
		rcmap2.put(R.id.RC_VolDown,"/web/remotecontrol?command=114");
		rcmap2.put(R.id.RC_VolUp,"/web/remotecontrol?command=115");
	
		rcmap2.put(R.id.RC_EPG, "/web/remotecontrol?command=365");
		rcmap2.put(R.id.RC_Blue, "/web/remotecontrol?command=401");
		rcmap2.put(R.id.RC_Yellow, "/web/remotecontrol?command=400");
		rcmap2.put(R.id.RC_TV, "/web/remotecontrol?command=377");
		rcmap2.put(R.id.RC_RADIO, "/web/remotecontrol?command=385");
		rcmap2.put(R.id.RC_FAV, "/web/remotecontrol?command=364");
		return rcmap2;
	}

}
