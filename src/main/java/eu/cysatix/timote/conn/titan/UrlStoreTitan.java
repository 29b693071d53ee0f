/*
 * Holds, as static strings, the request paths and formats for a box's query interface. The
 * constants include raw query paths, format strings with positional %n$s placeholders for
 * String.format, plain query paths, and remote-control key commands. getRCMap and getPMMap each
 * build a fresh HashMap keyed by R.id constants, store it in a static field and return it. The
 * fields therefore stay null until their method has run. Nothing in the class keeps state between
 * calls apart from these fields.
 */
package eu.cysatix.timote.conn.titan;

import eu.cysatix.timote.R;

import java.util.HashMap;

public class UrlStoreTitan {


	public static final String SYSTEMINFO ="queryraw?getsysteminfo";
	public static final String STATUS="queryraw?boxstatus";
	public static final String FREERECSIZE="queryraw?getrecfreesize";
	public static final String GETTIMER  = "queryraw?getrectimer";
	/**
	 * Ends with & so that argument text can be appended directly.
	 */
	public static final String DELRECTIMER = "queryraw?delrectimer&";
	/**
	 * Placeholders are positional. For example, String.format(CHANNELEPG, "a", "b", "c") yields
	 * queryraw?getepg&a&b&c.
	 */
	public static final String CHANNELEPG = "queryraw?getepg&%1$s&%2$s&%3$s";

	public static final String videoplay="queryraw?videoplay&play&/%1$s";
	
	public static final String BOUGQUETS = "queryraw?getbouquet";
	/**
	 * The middle argument is fixed at 0, so only the first and third fields vary.
	 */
	public static final String BOUGQUETCHANNEL = "queryraw?getbouquetepg&%1$s&0&%2$s";
	public static final String SINGLEEPG = "queryraw?getsingleepg&%1$s&%2$s&0";
	public static final String MOVIES = "queryraw?getmoviefilelist&%1$s";
	public static final String BOUQUETSIMPLECHANNEL = "queryraw?getbouquetchannel&";
	public static final String ACTCHANNEL="queryraw?getaktservice";
	public static final String SIGNAL="queryraw?getsignal";
	public static final String EPGSEARCH="queryraw?getepgsearch&%1$s&-1&0";
	public static final String GETTIMERARCHIVE="queryraw?getrectimerarchive";
	public static final String SWITCHCHANNEL="queryraw?switch&%1$s&%2$s&%3$s";
	/**
	 * Takes nine positional arguments in the order node, name, type, begin, end, sid, tid, repeat,
	 * afterevent. Each is inserted as given, with no encoding.
	 */
	public static final String SENDTIMER="queryraw?rectimersend&node=%1$s&name=%2$s&type=%3$s&begin=%4$s&end=%5$s&sid=%6$s&tid=%7$s&repeat=%8$s&afterevent=%9$s&send=Send";
	public static final String CONFIG="queryraw?getconfig";
	public static final String MOVIEEPG= "queryraw?getmovieepg&/%1$s";
	public static final String DELMOVIE="queryraw?delmoviefile&/%1$s&1&%2$s";
	
	public static HashMap <Integer, String> ChMap; 

	/**
	 * Assigned by getPMMap.
	 */
	public static HashMap <Integer, String> PMMap; 

	/**
	 * Assigned by getRCMap. Each call replaces it with a new map.
	 */
	public static HashMap <Integer, String> rcmap; 



	/**
	 * Four query paths in fixed array order, so index 0 is getallchannel and index 3 is the raw
	 * getbouquet path.
	 */
	public static String[] ChMapA= {"query?getallchannel","query?getsat","query?getaz","queryraw?getbouquet"};


	/**
	 * These power commands start with a slash, unlike the query? and queryraw? paths above.
	 */
	public static final String  restart = "/query?restart";
	public static final String  guirestart = "/query?guirestart";
	public static final String  standby = "/query?standby";
	public static final String  poweroff = "/query?poweroff";
	
	
	

	public static final String actSignal = "query?getsignal";	
	public static final String actService = "query?getaktservice";
	public static final String getAz = "query?getaz";
	public static final String getSat = "query?getsat";
	public static final String getBouquets = "query?getbouquet";
	public static final String getProvider = "query?getprovider";
	public static final String getChannels = "query?getallchannel";
	public static final String getSs_pic = "/queryraw?getshoot&2";
	public static final String getSs_all = "/queryraw?getshoot&1";	
	public static final String getSs_all_wait = "/queryraw?getshoot&0";
	public static final String getSs_osd = "/queryraw?getshoot&3";
	/**
	 * A file path rather than a query string.
	 */
	public static final String getSS_File = "/tmp/screenshot.jpg";
	/**
	 * Ends with = so that the message text can be appended.
	 */
	public static final String sendMessage = "queryraw?message=";
	public static final String getMovies = "query?getmoviefilelist";
	public static final String addTimer = "query?addtimer";
	public static final String getTimer  = "query?getrectimer";
	public static final String getTimerArchiv  = "query?getrectimerarchive";
	/**
	 * Ends with = so that the search text can be appended.
	 */
	public static final String epgSearch = "query?getepgsearch=";
	/**
	 * Takes six positional arguments in the order node, name, type, begin, end, channel.
	 */
	public static final String sendTimer = "query?rectimersend&node=%1$s&name=%2$s&type=%3$s&begin=%4$s&end=%5$s&channel=%6$s&send=Send";
	
	
	/**
	 * Key commands, each a slash-prefixed sendrc query. RC_TV and RC_RADIO are the same string, so
	 * both keys send one command.
	 */
	public static final String RC_0 = "/query?sendrc&rc0";
	public static final String RC_1 = "/query?sendrc&rc1";
	public static final String RC_2 = "/query?sendrc&rc2";
	public static final String RC_3 = "/query?sendrc&rc3";
	public static final String RC_4 = "/query?sendrc&rc4";
	public static final String RC_5 = "/query?sendrc&rc5";
	public static final String RC_6 = "/query?sendrc&rc6";
	public static final String RC_7 = "/query?sendrc&rc7";
	public static final String RC_8 = "/query?sendrc&rc8";
	public static final String RC_9 = "/query?sendrc&rc9";
	public static final String RC_ok = "/query?sendrc&rcok";
	public static final String RC_VolDown = "/query?sendrc&rcvoldown";
	public static final String RC_VolUp = "/query?sendrc&rcvolup";
	public static final String RC_Left = "/query?sendrc&rcleft";
	public static final String RC_Right = "/query?sendrc&rcright";
	public static final String RC_Menu = "/query?sendrc&rcmenu";
	public static final String RC_Exit = "/query?sendrc&rcexit";
	public static final String RC_Mute = "/query?sendrc&rcmute";
	public static final String RC_Info = "/query?sendrc&rcinfo";
	public static final String RC_Epg = "/query?sendrc&rcepg";
	public static final String RC_TV = "/query?sendrc&rctvradio";
	public static final String RC_RADIO = "/query?sendrc&rctvradio";
	public static final String RC_Blue = "/query?sendrc&rcblue";
	public static final String RC_Power = "/query?sendrc&rcpower";
	public static final String RC_Up = "/query?sendrc&rcup";
	public static final String RC_Down = "/query?sendrc&rcdown";    
	public static final String RC_Record = "/query?sendrc&rcrecord";
	public static final String RC_Play = "/query?sendrc&rcplay";
	public static final String RC_Stop = "/query?sendrc&rcstop";
	public static final String RC_Pause = "/query?sendrc&rcpause";
	public static final String RC_FF = "/query?sendrc&rcff";	
	public static final String RC_FR = "/query?sendrc&rcfr";
	public static final String RC_Red = "/query?sendrc&rcred";
	public static final String RC_Green = "/query?sendrc&rcgreen";
	public static final String RC_Yellow = "/query?sendrc&rcyellow";
	public static final String RC_FAV = "/query?sendrc&rcfav";
	public static final String RC_ChUp = "/query?sendrc&rcchup";
	public static final String RC_ChDown = "/query?sendrc&rcchdown";
	public static final String RC_Text = "/query?sendrc&rctext";
	
    
    
	/**
	 * Every call creates a new map and overwrites rcmap. A map returned by an earlier call remains
	 * a separate object. Each RC_ constant is added once.
	 */
	public static HashMap <Integer, String> getRCMap(){
    	rcmap = new HashMap <Integer, String>();

		rcmap.put(R.id.RC_1, RC_1);
		rcmap.put(R.id.RC_2, RC_2);
		rcmap.put(R.id.RC_3, RC_3); 
		rcmap.put(R.id.RC_4, RC_4); 
		rcmap.put(R.id.RC_5, RC_5);
		rcmap.put(R.id.RC_6, RC_6);
		rcmap.put(R.id.RC_7, RC_7);
		rcmap.put(R.id.RC_8, RC_8);
		rcmap.put(R.id.RC_9, RC_9); 
		rcmap.put(R.id.RC_0, RC_0);

		rcmap.put(R.id.RC_ChDown, RC_ChDown);
		rcmap.put(R.id.RC_ChUp, RC_ChUp);

		rcmap.put(R.id.RC_Down, RC_Down);
		rcmap.put(R.id.RC_Exit, RC_Exit);
		// The key names differ from the constant names here and below: RC_Fwd maps to RC_FF,
		// RC_Rwd to RC_FR, RC_Rec to RC_Record and RC_Ok to RC_ok.
		rcmap.put(R.id.RC_Fwd, RC_FF);
		rcmap.put(R.id.RC_Green, RC_Green);

		rcmap.put(R.id.RC_Info, RC_Info);
		rcmap.put(R.id.RC_Left, RC_Left);
		rcmap.put(R.id.RC_Menu, RC_Menu);
		rcmap.put(R.id.RC_Mute, RC_Mute);

		rcmap.put(R.id.RC_Ok, RC_ok); 
		rcmap.put(R.id.RC_Play, RC_Play); 
		rcmap.put(R.id.RC_Pause, RC_Pause); 
		rcmap.put(R.id.RC_Power, RC_Power);

		rcmap.put(R.id.RC_Rec, RC_Record);
		rcmap.put(R.id.RC_Red, RC_Red);
		rcmap.put(R.id.RC_Right, RC_Right);
		rcmap.put(R.id.RC_Rwd, RC_FR);

		rcmap.put(R.id.RC_Stop, RC_Stop);
		rcmap.put(R.id.RC_Text, RC_Text);
		rcmap.put(R.id.RC_Up, RC_Up);
		rcmap.put(R.id.RC_VolDown, RC_VolDown);

		rcmap.put(R.id.RC_VolUp, RC_VolUp); 
		rcmap.put(R.id.RC_EPG, RC_Epg); 
		rcmap.put(R.id.RC_Blue, RC_Blue); 
		rcmap.put(R.id.RC_Yellow, RC_Yellow); 
		// Two keys map to the same command string.
		rcmap.put(R.id.RC_TV, RC_TV); 
		rcmap.put(R.id.RC_RADIO, RC_RADIO); 
		rcmap.put(R.id.RC_FAV, RC_FAV); 
    
    	return rcmap;
    }
	
	
	 /**
	  * Maps four R.id keys to the poweroff, restart, guirestart and standby paths. Each call
	  * replaces PMMap with a new map.
	  */
	 public static HashMap <Integer, String> getPMMap(){
		   	PMMap = new HashMap <Integer, String>();
		   	PMMap.put(R.id.dlg_pwr_sd, poweroff);
		   	PMMap.put(R.id.dlg_pwr_rb, restart);
		   	PMMap.put(R.id.dlg_pwr_rg, guirestart);
		   	PMMap.put(R.id.dlg_pwr_sb, standby);
			return PMMap;
		    
		    	
		    }
	 
    
	
	
	
	
}
