/*
 * Holds one channel's currently running programme and lets it travel between Android components as
 * a Parcel. The fields are a name, a time, a description, stream and EPG links, a description
 * link, an extended title and description, and an integer progress. writeToParcel and the private
 * Parcel constructor must stay in step: both handle the ten strings in the same order and then the
 * single int, so a new field must go at the same position in both. Unlike most sibling classes
 * here, nulls are written as-is, and Parcel.readString returns them as null again.
 */
package eu.cysatix.timote.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TActChannel implements Parcelable {
	
	private String ChannelName;
    private String time;
    private String description;
    
    private String desLink;
    
    private String extTitle;
    private String extDescription;
    
    private String stream;
    private String Chid;
    private String onair;
    private int progress=0;
    private String epgLink;
    
    
    public TActChannel() {
    }
    
    @SuppressWarnings("deprecation")
	private TActChannel(Parcel in){
    	ChannelName = in.readString();
    	time = in.readString();
    	description = in.readString();
    	Chid = in.readString();
    	onair = in.readString();
    	epgLink = in.readString();
    	stream = in.readString();
    	desLink = in.readString();
    	extTitle = in.readString();
    	extDescription = in.readString();
    	progress = in.readInt();
     }
    
    /**
     * Android looks up this public static field by name to recreate instances; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<TActChannel> CREATOR
             = new Parcelable.Creator<TActChannel>() {
         public TActChannel createFromParcel(Parcel in) {
             return new TActChannel(in);
         }

         public TActChannel[] newArray(int size) {
             return new TActChannel[size];
         }
     };

     public int describeContents(){
         return 0;
     } 

     /**
      * Progress is written last, after every string, so the constructor reads the int only once
      * all ten strings are consumed.
      */
     public void writeToParcel(Parcel dest, int flags){
    	dest.writeString(ChannelName);
    	dest.writeString(time);
    	dest.writeString(description);
    	dest.writeString(Chid);
    	dest.writeString(onair);
    	dest.writeString(epgLink);
    	dest.writeString(stream);
    	dest.writeString(desLink);
    	dest.writeString(extTitle);
    	dest.writeString(extDescription);
    	dest.writeInt(progress);
     }
     
     public String getDesLink(){    	 
    	 return this.desLink;
     }
     
     public void setDesLink(String dl){
    	 this.desLink=dl;
     }
     
    public String getCName(){
    	return this.ChannelName;
    }
    
    public void setCName(String cN){
    	this.ChannelName=cN;
    }
    
    public String getStream(){
    	return this.stream;
    }
    public void setStream(String stream){
    	this.stream=stream;
    }
    public String getEpgLink(){
    	return this.epgLink;
    }
    public void setEpgLink(String epglink){
    	this.epgLink=epglink;
    }
    public String getDescription(){
    	return this.description;
    }
    public void setDescription(String des){
    	this.description=des;
    }
    public String getOnAir(){
    	return this.onair;
    }
    public void setOnAir(String onair){
    	this.onair=onair;
    }
    public void setProgres(int pro){
    	this.progress=pro;
    }
    public int getProgress(){
    	return this.progress;
    }
    public String getChid(){
    	return this.Chid;
    }
    public void setChid(String chid){
    	this.Chid=chid;
    }
    public String getTime(){
    	return this.time;
    }
    public void setTime(String time){
    	this.time=time;
    }
    public String getExtDescription(){
    	return this.extDescription;
    }
    public void setExtDescription(String extDescription){
    	this.extDescription=extDescription;
    }
	
	public String getExtTitle() {
		return extTitle;
	}
	public void setExtTitle(String extTitle) {
		this.extTitle = extTitle;
	}
    
}
