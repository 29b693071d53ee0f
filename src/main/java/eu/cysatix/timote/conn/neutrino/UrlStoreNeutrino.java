/*
 * Holds the relative request paths and format templates for the receiver's HTTP control interface,
 * plus two builders that map screen control IDs to those paths. Templates with positional
 * placeholders such as %1$s are filled by the caller with String.format. Prefixes ending in "=" or
 * "?" expect the caller to append a value directly. getPMMap and getRCMap each build a fresh map
 * on every call, store it in the matching static field and return it. A map returned earlier is
 * left as it was, but the field always points to the latest one.
 */
package eu.cysatix.timote.conn.neutrino;

import eu.cysatix.timote.R;

import java.util.HashMap;

public class UrlStoreNeutrino {
	
	/**
	 * Null until getRCMap first runs; after that it holds the map from the most recent call.
	 */
	public static HashMap<Integer, String> rcmap;
	/**
	 * Null until getPMMap first runs; after that it holds the map from the most recent call, so it
	 * reflects the last standby and cec flags passed in.
	 */
	public static HashMap<Integer, String> PMMap;
	
	public static final String INFO = "/control/info";
	public final static String BOUQUET = "/control/";
	public final static String BOUQUETS = "/control/getbouquets";
	public final static String BOUQUETSJSON = "/control/getbouquets?format=json";
	public final static String ACTCHANNEL = "/control/getchannel?format=json&epg=true";
	/**
	 * Takes one argument, the channel id; for example String.format(CHANNEL, "123") ends in
	 * "channelid=123&details=true".
	 */
	public final static String CHANNEL = "/control/epg?xml=true&channelid=%1$s&details=true";
	/**
	 * The event id is appended directly after the "=".
	 */
	public final static String EPG_EVENT = "/control/epg?eventid=";
	public final static String BOUQUET_EPG = "/control/epg?ext";
	/**
	 * The message text is appended after "nmsg="; MESSAGEPOPUP is used the same way with "popup=".
	 */
	public final static String MESSAGE = "/control/message?nmsg=";
	public final static String MESSAGEPOPUP = "/control/message?popup=";
	public final static String NEWCONCHECK = "/control/getchannel?epg=false&epginfo=false&format=json";
	public final static String TIMERLISTJSON = "/control/timer?format=json";
	
	public final static String CURRENT = "/control/getonidsid";
	public static final String ALLCHANNELS = "/control/channellist";
	public static final String MOVIEDIRS = "/control/getdir?dir=allmoviedirs&format=json&subdirs=false";
	
	/**
	 * Eight positional arguments in this order: alarm, stop, announce, channel_id, id, type, msg,
	 * rep.
	 */
	public final static String TIMERUPDATE = "/control/timer?action=modify&alarm=%1$s&stop=%2$s&announce=%3$s&channel_id=%4$s&rs=1&id=%5$s&type=%6$s&update=1&msg=%7$s&rep=%8$s";
	/**
	 * Same as TIMERUPDATE but with rec_dir inserted as argument 6, which shifts type, msg and rep
	 * to 7, 8 and 9, so callers must reorder their arguments when switching templates.
	 */
	public final static String TIMERUPDATEWITHLOC = "/control/timer?action=modify&alarm=%1$s&stop=%2$s&announce=%3$s&channel_id=%4$s&rs=1&id=%5$s&update=1&rec_dir=%6$s&type=%7$s&msg=%8$s&rep=%9$s";
	/**
	 * Seven arguments: alarm, stop, announce, channel_id, type, msg, rep. There is no id because
	 * the timer is new.
	 */
	public final static String ADDTIMER = "/control/timer?action=new&alarm=%1$s&stop=%2$s&announce=%3$s&channel_id=%4$s&rs=1&update=1&type=%5$s&msg=%6$s&rep=%7$s";
	/**
	 * Here rec_dir is argument 6, placed after type, unlike TIMERUPDATEWITHLOC where it comes
	 * before type; msg and rep become 7 and 8.
	 */
	public final static String ADDTIMERWITHLOC = "/control/timer?action=new&alarm=%1$s&stop=%2$s&announce=%3$s&channel_id=%4$s&rs=1&update=1&type=%5$s&rec_dir=%6$s&msg=%7$s&rep=%8$s";
	public final static String EPG_BOUQUET = "/control/getbouquet?bouquet=%1$s&mode=TV";
	public final static String EPG_BOUQUET2 = "/control/getbouquet?bouquet=%1$s";
	/**
	 * One argument, the bouquet; it differs from EPG_BOUQUETJSONRADIO only in mode=TV versus
	 * mode=RADIO.
	 */
	public final static String EPG_BOUQUETJSON = "/control/getbouquet?bouquet=%1$s&mode=TV&epg=true&epginfo=false&format=json";
	public final static String EPG_BOUQUETJSONRADIO = "/control/getbouquet?bouquet=%1$s&mode=RADIO&epg=true&epginfo=false&format=json";
	public final static String FREESPACE = "control/exec?Y_Tools&free";
	public final static String CONFIG = "control/config?config=neutrino&format=json";
	public final static String SIGNAL = "/control/signal";
    
    /**
     * One argument, the directory path to list.
     */
    public final static String MOVIES = "/control/file?action=list&path=%1$s&format=json";
	public final static String LIVE = "/control/build_live_url";
	
	// GET SCREENSHOT
	public final static String getSS_File = "/tmp/ss_timote.png";
	/**
	 * The three screenshot requests use the same name, ss_timote, which matches the file named in
	 * getSS_File. They differ only in the flags: this one sets osd=1 and video=1, getSs_pic sets
	 * video only, and getSs_osd sets OSD only.
	 */
	public final static String getSs_all = "/control/screenshot?name=ss_timote&osd=1&video=1";
	public final static String getSs_pic = "/control/screenshot?name=ss_timote&osd=0&video=1";
	public final static String getSs_osd = "/control/screenshot?name=ss_timote&osd=1&video=0";
	
	//DELETE TIMER
	public final static String TIMER_DELETE = "/fb/timer.dbox2?action=remove&id=";
	
	/**
	 * The four standby paths cover on or off, each with cec off or on; getPMMap picks one of them.
	 */
	public static final String STANDBYON = "/control/standby?on&cec=off";
	public static final String STANDBYOFF = "/control/standby?off&cec=off";
	
	public static final String STANDBYONCEC = "/control/standby?on&cec=on";
	public static final String STANDBYOFFCEC = "/control/standby?off&cec=on";
	
	public static final String SHUTDOWN = "/control/shutdown";
	public static final String REBOOT = "/control/reboot";
	public static final String RESTART = "/control/restart";
	/**
	 * Key names such as "KEY_OK" are appended straight after the "?"; getRCMap builds its values
	 * this way.
	 */
	public static final String REMOTECONTROL = "/control/rcem?";
	public static final String ZAPTO = "/control/zapto?";
	public static final String SETMODE = "/control/setmode?";
	public static final String GETMODE = "/control/getmode";
	/**
	 * Same endpoint as TIMERLISTJSON, but it asks for format=id instead of JSON.
	 */
	public static final String TIMERLIST = "/control/timer?format=id";
	public static final String STANDBYSTATUS = "/control/standby";
	/**
	 * One argument, the search text, placed into search=.
	 */
	public static final String EPGSEARCH = "/control/epgsearch?search=%1$s&format=json&epginfo=true";
	
	/**
	 * Maps the four power dialog entries (shutdown, standby, reboot, restart) to request paths.
	 * The Boolean arguments are unboxed in the conditions below, so a null for either one throws
	 * NullPointerException.
	 */
	public static HashMap<Integer, String> getPMMap (Boolean inStandby, Boolean cec){
		PMMap = new HashMap<Integer, String>();
		PMMap.put(R.id.dlg_pwr_sd, UrlStoreNeutrino.SHUTDOWN);

		String dlg_pwr_sb;
		// Standby toggles the current state: when the box is in standby it sends "off", otherwise
		// "on", and cec chooses the cec=on or cec=off variant. For example, cec=false with
		// inStandby=true fails the first three tests and ends at STANDBYOFF.
		if (cec && inStandby)
			dlg_pwr_sb = UrlStoreNeutrino.STANDBYOFFCEC;
		else
 		if (cec && !inStandby)
 			dlg_pwr_sb = UrlStoreNeutrino.STANDBYONCEC;
 		else
 		if (!cec && !inStandby)
 			dlg_pwr_sb = UrlStoreNeutrino.STANDBYON;
 		else
 			dlg_pwr_sb = UrlStoreNeutrino.STANDBYOFF;
		PMMap.put(R.id.dlg_pwr_sb, dlg_pwr_sb);
		PMMap.put(R.id.dlg_pwr_rb, UrlStoreNeutrino.REBOOT);
		PMMap.put(R.id.dlg_pwr_rg, UrlStoreNeutrino.RESTART);
		
		return PMMap;
		
	}

	/**
	 * Maps each remote control button ID to REMOTECONTROL plus a key name. There are 39 puts, so a
	 * later put with an equal ID would replace an earlier one.
	 */
	public static HashMap<Integer, String> getRCMap (){
		rcmap = new HashMap<Integer, String>();
		
		rcmap.put(R.id.RC_1, UrlStoreNeutrino.REMOTECONTROL + "KEY_1");
		rcmap.put(R.id.RC_2, UrlStoreNeutrino.REMOTECONTROL + "KEY_2");
		rcmap.put(R.id.RC_3, UrlStoreNeutrino.REMOTECONTROL + "KEY_3");
		rcmap.put(R.id.RC_4, UrlStoreNeutrino.REMOTECONTROL + "KEY_4");
		rcmap.put(R.id.RC_5, UrlStoreNeutrino.REMOTECONTROL + "KEY_5");
		rcmap.put(R.id.RC_6, UrlStoreNeutrino.REMOTECONTROL + "KEY_6");
		rcmap.put(R.id.RC_7, UrlStoreNeutrino.REMOTECONTROL + "KEY_7");
		rcmap.put(R.id.RC_8, UrlStoreNeutrino.REMOTECONTROL + "KEY_8");
		rcmap.put(R.id.RC_9, UrlStoreNeutrino.REMOTECONTROL + "KEY_9");
		rcmap.put(R.id.RC_0, UrlStoreNeutrino.REMOTECONTROL + "KEY_0");
		// Most button names match their key, but a few do not: ChDown and ChUp send KEY_PAGEDOWN
		// and KEY_PAGEUP, Exit sends KEY_HOME, Menu sends KEY_SETUP and FAV sends KEY_FAVORITES.
		rcmap.put(R.id.RC_ChDown, UrlStoreNeutrino.REMOTECONTROL + "KEY_PAGEDOWN");
		rcmap.put(R.id.RC_ChUp, UrlStoreNeutrino.REMOTECONTROL + "KEY_PAGEUP");
		rcmap.put(R.id.RC_Down, UrlStoreNeutrino.REMOTECONTROL + "KEY_DOWN");
		rcmap.put(R.id.RC_Exit, UrlStoreNeutrino.REMOTECONTROL + "KEY_HOME");
		rcmap.put(R.id.RC_Fwd, UrlStoreNeutrino.REMOTECONTROL + "KEY_FORWARD");
		rcmap.put(R.id.RC_Green, UrlStoreNeutrino.REMOTECONTROL + "KEY_GREEN");
		rcmap.put(R.id.RC_Info, UrlStoreNeutrino.REMOTECONTROL + "KEY_INFO");
		rcmap.put(R.id.RC_Left, UrlStoreNeutrino.REMOTECONTROL + "KEY_LEFT");
		rcmap.put(R.id.RC_Menu, UrlStoreNeutrino.REMOTECONTROL + "KEY_SETUP");
		rcmap.put(R.id.RC_Mute, UrlStoreNeutrino.REMOTECONTROL + "KEY_MUTE");
		rcmap.put(R.id.RC_Ok, UrlStoreNeutrino.REMOTECONTROL + "KEY_OK");
		rcmap.put(R.id.RC_Play, UrlStoreNeutrino.REMOTECONTROL + "KEY_PLAY");
		rcmap.put(R.id.RC_Pause, UrlStoreNeutrino.REMOTECONTROL + "KEY_PAUSE");
		rcmap.put(R.id.RC_Power, UrlStoreNeutrino.REMOTECONTROL + "KEY_POWER");
		rcmap.put(R.id.RC_Rec, UrlStoreNeutrino.REMOTECONTROL + "KEY_RECORD");
		rcmap.put(R.id.RC_Red, UrlStoreNeutrino.REMOTECONTROL + "KEY_RED");
		rcmap.put(R.id.RC_Right, UrlStoreNeutrino.REMOTECONTROL + "KEY_RIGHT");
		rcmap.put(R.id.RC_Rwd, UrlStoreNeutrino.REMOTECONTROL + "KEY_REWIND");
		rcmap.put(R.id.RC_Stop, UrlStoreNeutrino.REMOTECONTROL + "KEY_STOP");
		rcmap.put(R.id.RC_Text, UrlStoreNeutrino.REMOTECONTROL + "KEY_TEXT");
		rcmap.put(R.id.RC_Up, UrlStoreNeutrino.REMOTECONTROL + "KEY_UP");
		rcmap.put(R.id.RC_VolDown, UrlStoreNeutrino.REMOTECONTROL + "KEY_VOLUMEDOWN");
		rcmap.put(R.id.RC_VolUp, UrlStoreNeutrino.REMOTECONTROL + "KEY_VOLUMEUP");
		rcmap.put(R.id.RC_EPG, UrlStoreNeutrino.REMOTECONTROL + "KEY_EPG");
 		rcmap.put(R.id.RC_Blue, UrlStoreNeutrino.REMOTECONTROL + "KEY_BLUE");
		rcmap.put(R.id.RC_Yellow, UrlStoreNeutrino.REMOTECONTROL + "KEY_YELLOW");
		rcmap.put(R.id.RC_TV, UrlStoreNeutrino.REMOTECONTROL + "KEY_TV");
		rcmap.put(R.id.RC_RADIO, UrlStoreNeutrino.REMOTECONTROL + "KEY_RADIO");
		rcmap.put(R.id.RC_FAV, UrlStoreNeutrino.REMOTECONTROL + "KEY_FAVORITES");

		return rcmap;
		
	}
	

}
