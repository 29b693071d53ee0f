/*
 * Describes one channel entry and carries it across Android components as a Parcel. It holds EPG
 * texts (single, current, next and the link), a stream, a name, identifiers, two time strings, a
 * title, an extended title, a description, progress, a bouquet and two UI flags, expanded and
 * toclose. writeToParcel and the private Parcel constructor share one order: thirteen strings, the
 * progress int, the two flags as 0/1 ints, then bouquet. Any new field must be added at the same
 * place in both. Several accessor pairs are duplicates that read and write the same field.
 */
package eu.cysatix.timote.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TChannel implements Parcelable {
	
	
	private String time1;
    private String time2;
    private String title;
    private String exttitle;
    private String desc;
	
	String singleepg;
	String epglink;
	String actepg;
	String nextepg;
	String stream;
	String name;
	int progress;
	/**
	 * Boxed Boolean; writeToParcel unboxes it, so it must hold true or false, not null, whenever
	 * the object is parcelled.
	 */
	Boolean expanded = false;
	Boolean toclose = false; 
	String ChId;
	String channel;
	private String bouquet;
    
    @SuppressWarnings("deprecation")
	private TChannel(Parcel in){
    	singleepg = in.readString();
    	epglink = in.readString();
    	actepg = in.readString();
    	nextepg = in.readString();
    	stream = in.readString();
    	name = in.readString();
    	ChId = in.readString();
    	channel = in.readString();
    	time1 = in.readString();
    	time2 = in.readString();
    	title = in.readString();
    	exttitle = in.readString();
    	desc = in.readString();
    	progress = in.readInt();
    	expanded = (in.readInt()==1) ? true : false;
    	toclose = (in.readInt()==1) ? true : false;
    	this.bouquet=in.readString();
     }
    
    public static final Parcelable.Creator<TChannel> CREATOR
             = new Parcelable.Creator<TChannel>() {
         public TChannel createFromParcel(Parcel in) {
             return new TChannel(in);
         }

         public TChannel[] newArray(int size) {
             return new TChannel[size];
         }
     };

     public int describeContents(){
         return 0;
     } 

     /**
      * Every string field is written as an empty string when null, so after a round trip a missing
      * value comes back as "" and callers testing for null will not see it.
      */
     public void writeToParcel(Parcel dest, int flags){
    	
    	 dest.writeString(singleepg == null ? "" : singleepg);
    	 dest.writeString(epglink == null ? "" : epglink);
    	 dest.writeString(actepg == null ? "" : actepg);
    	 dest.writeString(nextepg == null ? "" : nextepg);
    	 dest.writeString(stream == null ? "" : stream);
    	 dest.writeString(name == null ? "" : name);
    	 dest.writeString(ChId == null ? "" : ChId);
    	 dest.writeString(channel == null ? "" : channel);
    	 dest.writeString(time1 == null ? "" : time1);
    	 dest.writeString(time2 == null ? "" : time2);
    	 dest.writeString(title == null ? "" : title);
    	 dest.writeString(exttitle == null ? "" : exttitle);
    	 dest.writeString(desc == null ? "" : desc);
    	 dest.writeInt(progress);
    	 dest.writeInt(expanded ? 1 : 0);
    	 dest.writeInt(toclose ? 1 : 0);
    	 dest.writeString(bouquet == null ? "" : bouquet);
     }
	
	/**
	 * Sets both flags explicitly; the string fields stay null and progress stays 0 until their
	 * setters run.
	 */
	public TChannel(){
    	expanded = false;
    	toclose = false;
    }
	public String getSingleepg() {
		return singleepg;
	}
	public void setSingleepg(String singleepg) {
		this.singleepg = singleepg;
	}
	public String getEpglink() {
		return epglink;
	}
	public void setEpglink(String epglink) {
		this.epglink = epglink;
	}
	public String getActepg() {
		return actepg;
	}
	public void setActepg(String actepg) {
		this.actepg = actepg;
	}
	public String getNextepg() {
		return nextepg;
	}
	public void setNextepg(String nextepg) {
		this.nextepg = nextepg;
	}
	public String getChId() {
		return ChId;
	}
	public void setChId(String nChId) {
		this.ChId = nChId;
	}
	public String getBouquet() {
		return bouquet;
	}
	public void setBouquet(String bouquet) {
		this.bouquet = bouquet;
	}public String getChannel() {
		return channel;
	}

	public void setChannel(String channels) {
		this.channel = channels;
	}

	/**
	 * Same field as getSingleepg; the camel-cased pairs below (SingleEpg, ActEpg, EpgLink,
	 * NextEpg) alias the lower-case ones above, so a value set through either is seen by both.
	 */
	public String getSingleEpg() {
		return singleepg;
	}

	public void setSingleEpg(String nepg) {
		this.singleepg = nepg;
	}

	public String getActEpg() {
		return actepg;
	}

	public void setActEpg(String nepg) {
		this.actepg = nepg;
	}
	
	public String getEpgLink() {
		return epglink;
	}

	public void setEpgLink(String epg) {
		this.epglink = epg;
	}
	public String getNextEpg() {
		return nextepg;
	}

	public void setNextEpg(String nepg) {
		this.nextepg = nepg;
	}
	
	
	public String getStream() {
		return stream;
	}

	public void setStream(String nstream) {
		this.stream = nstream;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String nname) {
		this.name = nname;
	}

	public int getProgress() {
		return progress;
	}
	public void setProgress(int mprogress) {
		this.progress = mprogress;
	}
	/**
	 * Another alias of getChId, returning the ChId field.
	 */
	public String getId(){
		return this.ChId;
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
	 public String getExttitle(){
    	return this.exttitle;
    }
    public void setExttitle(String exttitle){
    	this.exttitle=exttitle;
    }public String getDesc(){
    	return this.desc;
    }
    public void setDesc(String desc){
    	this.desc=desc;
    }
   
    public String getTime1(){
    	return this.time1;
    }
    public void setTime1(String time1){
    	this.time1=time1;
    }
    
    public String getTime2(){
    	return this.time2;
    }
    public void setTime2(String time2){
    	this.time2=time2;
    }
}
