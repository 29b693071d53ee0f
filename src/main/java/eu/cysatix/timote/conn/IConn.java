/*
 * Declares the operations a receiver connector supplies to the app: remote-control keys, power and
 * volume, screenshots, signal, channel lists, EPG data, timers, recordings, free space, and
 * streaming, file, sharing or browser intents. ConManager.getConInterface returns one of three
 * implementations chosen by the active profile's gui value, or null for any other value, so
 * callers depend only on this contract.
 */
package eu.cysatix.timote.conn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interface for all general gui dependent functions
 */
public interface IConn {
	
    /** core **/

	public void setMode(boolean radioEnabled);
	
	public void sendMessage(String message, Boolean yesno);
	
	/**
	 * Boolean wrapper returns, here and below, may be null, so unboxing them without a check can
	 * throw NullPointerException.
	 */
	public Boolean inStandby();
	
	/**
	 * Receives the profile to check as a parameter, together with a Handler, so the check does not
	 * depend on the active profile.
	 */
	public void conCheck(Handler h, int confirm, TProfile tp);	
	public Intent getStreamingIntent(String s);
	
	public Boolean showTimerDialogFromEPG();
	
    /** general functions **/
	
	public HashMap<Integer, String> PowerMenu(Boolean dialogEnsured, Boolean silent);

	public void Buttonpress(int scancode, Handler h, int beeps);

	public HashMap<Integer, String> getRCMap();
	
	public Boolean isProvidingAlternativeRCMap();
	
	public void powerAction(int action, int confirm, int mode);

	public Bitmap getScreenshot(Boolean withTV, Boolean withOSD);

	public Boolean isProvidingTVRinOneButton();
	
	public void VolUp();
	
	public void VolDown();

    /** tv **/
	
	public Boolean isAbleToSwitchFromRadioToTV();

	public TSignal getSignal(); 
	
	public Boolean zapto(TChannel channel);
	
	public TChannelEpg getChannelEpg(String channel, String options);
	
	public Boolean isProvidingChannelEPGLong();
	
	public ArrayList<TChannel> getBouquetNextEPG(String epgoptions, ArrayList<TChannel> channels);
	
	public ArrayList<TSingleEpg> getSingleEpg(String channel, String epgoptions, Boolean sender, String EventID);
	
	public TActChannel getActChannel(String epgoptions, String Channel);
	
	public Boolean sendTimer(TTimer sTimer);
	
	//Used to fetch Timers from the gui-box
	public ArrayList<TTimer> getTimer(Context c,Boolean archive);
	
	public Boolean deleteTimer(TTimer sTimer);
	
	public Boolean editTimer(TTimer sTimer);
	
	//Used to fetch channellists

	public ArrayList<TChannelList> getChannellist();
	
	public ArrayList<TChannel> getChannels(String channel);
	
	public ArrayList<TChannel> getSimpleChannels(String channel);

	
	/** vids **/
	
	public ArrayList<TMovie> getMovies(String path);
	
	public Boolean getMode();
	
	public ArrayList<TMovieLocation> getMovieLocations();
	
	/**
	 * Of the three URL fetch variants, only this one takes the profile as a parameter.
	 * fetchUrlWithReturnCode reports the outcome as a Boolean, and fetchUrl returns nothing.
	 */
	public void fetchUrlWithProfile(String url, TProfile tp);
	
	public Boolean fetchUrlWithReturnCode(String url);
	
	public void fetchUrl(String url);

	public TMovieEpg getMovieEpg(String name);

	public Boolean isProvidingMovieEPGLong();

	public TMovieSize getFreeSpace(String path);

	public Boolean deleteMovie(String deleteCommand);
	
	/** browsers **/

	public Intent imdbIntent(String string);

	public Intent getFileIntent(String string, Context context);

	public Intent sharingIntent(String sURL);

	public void webPlay(String Path, boolean b2b, TProfile tp);

}
