/*
 * Holds one recording timer's data as plain fields with getters and setters, and lets it travel
 * between Android components as a Parcelable or through Java serialization. The parcel format has
 * no field names or version: the private constructor reads five strings, four longs, seven strings
 * and four ints in exactly the order writeToParcel writes them. CREATOR hands each incoming parcel
 * to that constructor. No field is validated or derived from another; every value is stored as
 * given.
 */
package eu.cysatix.timote.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TTimer implements Parcelable, Serializable {

	private String statusString;
	private String timerTimeString;
	private String timerID;
	private String eventName;
	private String video;
	/**
	 * A timer built with the no-arg constructor starts with both times at 0.
	 */
	private long starttime = 0;
	private long endtime = 0;
	/**
	 * Kept apart from starttime, endtime and channelID. Nothing in this class copies one set into
	 * the other.
	 */
	private long newstarttime;
	private long newendtime;
	private String timerDescriptionString;
	private String afterEventString;
	/**
	 * Starts as "" while the other strings start null, so a fresh timer returns an empty channel
	 * ID rather than null.
	 */
	private String channelID = "";
	private String newChannelID;
	private String channelName;
	private String timerTypeInfoString;
	private String location;
	private int repeat;
	private int afterevent;
	private int type;
	private int status;
	/**
	 * Pinned so the Java serialization identifier does not change on recompilation. It does not
	 * cover the parcel format, which carries no version.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Leaves every field at its default, so a timer is built by calling setters one by one.
	 */
	public TTimer()
	{
		
	}
	
	
	/**
	 * Parcels carry no field names, so a read out of step with writeToParcel shifts every later
	 * value into the wrong field. Strings arrive as "" wherever the writer held null.
	 */
	private TTimer(Parcel in) {
		statusString	= in.readString();
		timerTimeString = in.readString();
		timerID = in.readString();
		eventName= in.readString();
		video= in.readString();
		starttime= in.readLong();
		endtime= in.readLong();
		newstarttime= in.readLong();
		newendtime= in.readLong();
		timerDescriptionString= in.readString();
		afterEventString = in.readString();
		channelID= in.readString();
		newChannelID= in.readString();
		channelName= in.readString();
		timerTypeInfoString = in.readString();
		location= in.readString();
		// The ints are read in the order repeat, type, afterevent, status, which matches the
		// writer. Reordering either side alone swaps values between these fields.
		setRepeat(in.readInt());
		setType(in.readInt());
		setAfterevent(in.readInt());
		setStatus(in.readInt());
	}
	
	
	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written as "", so they come back empty rather than null. For example, a
		// timer with no location arrives with location "", and a later null check on it fails.
		dest.writeString((statusString!=null)? statusString : "");
		dest.writeString((timerTimeString!=null)? timerTimeString : "");
		dest.writeString((timerID!=null)? timerID : "");
		dest.writeString((eventName!=null)? eventName : "");
		dest.writeString((video!=null)? video :	"");
		dest.writeLong(starttime);
		dest.writeLong(endtime);
		dest.writeLong(newstarttime);
		dest.writeLong(newendtime);
		dest.writeString((timerDescriptionString!=null)? timerDescriptionString : "");
		dest.writeString((afterEventString!=null)? afterEventString : "");
		dest.writeString((channelID!=null)? channelID : "");
		dest.writeString((newChannelID!=null)? newChannelID : "");
		dest.writeString((channelName!=null)? channelName : "");
		dest.writeString((timerTypeInfoString!=null)? timerTypeInfoString : "");
		dest.writeString((location!=null)? location : "");
		dest.writeInt(getRepeat());
		dest.writeInt(getType());
		dest.writeInt(getAfterevent());
		dest.writeInt(getStatus());
	}	

	
	/**
	 * Android finds this field by its name when rebuilding a TTimer, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<TTimer> CREATOR = new Parcelable.Creator<TTimer>() {
		public	TTimer createFromParcel(Parcel in) {
			return	new TTimer(in);
		}
		
		// Returns an array of the requested size whose entries are all null.
		public TTimer[]	newArray(int size) {
			return	new	TTimer[size];
		}
	};	
	

	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}


	public long getNewstarttime() {
		return newstarttime;
	}


	public void setNewstarttime(long newstarttime) {
		this.newstarttime = newstarttime;
	}


	public long getNewendtime() {
		return newendtime;
	}


	public void setNewendtime(long newendtime) {
		this.newendtime = newendtime;
	}


	public String getNewChannelID() {
		return newChannelID;
	}


	public void setNewChannelID(String newChannelID) {
		this.newChannelID = newChannelID;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public String getEventName() {
		return eventName;
	}


	public void setEventName(String nname) {
		this.eventName = nname;
	}


	public String getVideo() {
		return video;
	}


	public void setVideo(String nvideo) {
		this.video = nvideo;
	}


	public String getStatusString() {
		return statusString;
	}


	public void setStatusString(String nstatus) {
		this.statusString = nstatus;
	}


	public String getTimerTimeString() {
		return timerTimeString;
	}


	public void setTimerTimeString(String nttime) {
		this.timerTimeString = nttime;
	}


	public String getTimerID() {
		return timerID;
	}


	public void setTimerID(String timerID) {
		this.timerID = timerID;
	}

	public long getStarttime() {
		return starttime;
	}


	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}


	public String getTimerDescriptionString() {
		return timerDescriptionString;
	}


	public void setTimerDescriptionString(String timerDescriptionString) {
		this.timerDescriptionString = timerDescriptionString;
	}


	public String getAfterEventString() {
		return afterEventString;
	}


	public void setAfterEventString(String afterEventString) {
		this.afterEventString = afterEventString;
	}


	public String getChannelID() {
		return channelID;
	}


	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}


	public long getEndtime() {
		return endtime;
	}


	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}


	public String getTimerTypeInfoString() {
		return timerTypeInfoString;
	}


	public void setTimerTypeInfoString(String timerTypeInfoString) {
		this.timerTypeInfoString = timerTypeInfoString;
	}


	public String getChannelName() {
		return channelName;
	}


	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}


	public int getRepeat() {
		return repeat;
	}


	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public int getAfterevent() {
		return afterevent;
	}


	public void setAfterevent(int afterevent) {
		this.afterevent = afterevent;
	}

}
