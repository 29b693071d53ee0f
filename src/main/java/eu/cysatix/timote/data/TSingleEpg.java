/*
 * Holds one EPG event and its expanded and toclose UI flags. The event has a time, a text, channel
 * and event identifiers, a title, an extended title, a description, a channel name, and start and
 * stop times. It implements both Parcelable and Serializable, so it can be passed as a Parcel or
 * through Java serialization. Unlike the sibling classes, the two flags lead the parcel, followed
 * by the ten strings; writeToParcel and the private Parcel constructor must keep that order
 * identical.
 */
package eu.cysatix.timote.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TSingleEpg implements Parcelable, Serializable {
	/**
	 * Boxed flags; writeToParcel unboxes them, so they must not be null when the object is
	 * parcelled.
	 */
	private Boolean expanded = false;
	private Boolean toclose = false; 
	
	private String time;
	private String text;
	private String channelID;
	private String eventID;
    private String title;
    private String extTitle;
    private String description;
    private String channelName;
    /**
     * starttime and stopttime are kept apart from time and are parcelled as the last two strings.
     */
    private String starttime;
    private String stopttime;
	
	 /**
	  * A flag reads true only when its int is exactly 1; strings that were null on the writing
	  * side arrive as "".
	  */
	 private TSingleEpg(Parcel in){
	    	expanded = (in.readInt()==1) ? true : false;
	    	toclose = (in.readInt()==1) ? true : false;
	    	time = in.readString();
	    	text = in.readString();
	    	channelID = in.readString();
	    	eventID = in.readString();
	    	title = in.readString();
	    	extTitle = in.readString();
	    	description = in.readString();
	    	channelName = in.readString();
	    	starttime = in.readString();
	    	stopttime = in.readString();
	     }
	    
	    public static final Parcelable.Creator<TSingleEpg> CREATOR
	             = new Parcelable.Creator<TSingleEpg>() {
	         public TSingleEpg createFromParcel(Parcel in) {
	             return new TSingleEpg(in);
	         }

	         public TSingleEpg[] newArray(int size) {
	             return new TSingleEpg[size];
	         }
	     };
	     /**
	      * Sets both flags to false; every string stays null until its setter runs.
	      */
	     public TSingleEpg() {
	    	expanded = false;
	    	toclose = false;
	     }
		
		 public int describeContents(){
	         return 0;
	     } 

	     /**
	      * Null strings become empty strings here, so after the round trip a reader cannot tell an
	      * unset field from an empty one.
	      */
	     public void writeToParcel(Parcel dest, int flags){
	    	 dest.writeInt(expanded ? 1 : 0);
	    	 dest.writeInt(toclose ? 1 : 0);
	    	 dest.writeString(time == null ? "" : time);
	    	 dest.writeString(text == null ? "" : text);
	    	 dest.writeString(channelID == null ? "" : channelID);
	    	 dest.writeString(eventID == null ? "" : eventID);
	    	 dest.writeString(title == null ? "" : title);
	    	 dest.writeString(extTitle == null ? "" : extTitle);
	    	 dest.writeString(description == null ? "" : description);
	    	 dest.writeString(channelName == null ? "" : channelName);
	    	 dest.writeString(starttime == null ? "" : starttime);
	    	 dest.writeString(stopttime == null ? "" : stopttime);
	     }
	 
		public String getTime() {
			return time;
		}

		public void setTime(String ntime) {
			this.time = ntime;
		}
		public String getText() {
			return text;
		}

		public void setText(String ntext) {
			this.text = ntext;
		}
		public String getChannelID() {
			return channelID;
		}

		public void setChannelID(String channelID) {
			this.channelID = channelID;
		}
		
		public String getEventID() {
			return eventID;
		}

		public void setEventID(String eventID) {
			this.eventID = eventID;
		}
		
		public Boolean getExpanded(){
	    	return this.expanded;
	    }
	    public void setExpanded(Boolean exp){
	    	this.expanded=exp;
	    }
	    public Boolean getClose(){
	    	return this.toclose;
	    }
	    public void setClose(Boolean bol){
	    	this.toclose=bol;
	    }
	    
	     public String getTitle(){
		    	return this.title;
		    }
		    public void setTitle(String title){
		    	this.title=title;
		    }
		    public String getExtTitle(){
		    	return this.extTitle;
		    }
		 public void setExtTitle(String extTitle){
			 this.extTitle = extTitle;
		 }
		 public String getDescription(){
		    	return this.description;
		    }
		 public void setDescription(String description){
			 this.description = description;
		 }
		
		 public String getChannelName(){
		    	return this.channelName;
		    }
		 public void setChannelName(String channelName){
			 this.channelName = channelName;
		 }
		 public String getStopttime(){
		    	return this.stopttime;
		    }
		 public void setStopttime(String stopttime){
			 this.stopttime = stopttime;
		 }public String getStarttime(){
		    	return this.starttime;
		    }
		 public void setStarttime(String starttime){
			 this.starttime = starttime;
		 }
	
}
