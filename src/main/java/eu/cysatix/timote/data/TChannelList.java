/*
 * Names a channel list with its channels string and a type string, and carries the three strings
 * across Android components as a Parcel in the order name, channels, type.
 */
package eu.cysatix.timote.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TChannelList implements Parcelable{
	
	
	String name;
	String channels;
	String type;

    /**
     * Leaves all three fields null until the setters run.
     */
    public TChannelList() {
    }
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private TChannelList(Parcel in){
    	name = in.readString();
    	channels = in.readString();
    	type = in.readString();
     }

     public int describeContents(){
         return 0;
     } 

     /**
      * Nulls are written as empty strings, so a list parcelled before its fields are set comes
      * back with "" in each.
      */
     public void writeToParcel(Parcel dest, int flags){
    	 dest.writeString(name == null ? "" : name);
    	 dest.writeString(channels == null ? "" : channels);
    	 dest.writeString(type == null ? "" : type);
     }
     
     
     public static final Parcelable.Creator<TChannelList> CREATOR
     = new Parcelable.Creator<TChannelList>() {
		 	public TChannelList createFromParcel(Parcel in) {
		 		return new TChannelList(in);
		 	}

		 	public TChannelList[] newArray(int size) {
		 		return new TChannelList[size];
		 	}
		 };


	public String getName() {
		return name;
	}

	public void setName(String nname) {
		this.name = nname;
	}

	public String getChannels() {
		return channels;
	}

	public void setChannels(String mChannels) {
		this.channels = mChannels;
	}
}
