/*
 * Represents one recorded movie entry and makes it both a Parcel payload and sortable. It holds
 * channel, name, m3u and full path strings, a delete value, an epg, a duration, a title, an
 * extended title, a description, an int type and two UI flags. The private Parcel constructor
 * mirrors writeToParcel's order: ten strings, then type, then the two flags as 0/1 ints. compareTo
 * orders movies by type from highest to lowest, so a sorted list puts larger type values first.
 */
package eu.cysatix.timote.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TMovie implements Parcelable, Comparable<TMovie> {
	
	private String channels,name,m3u,fullPath,delete,epg,duration;
	private int type;
	private String title;
    private String exttitle;
    private String desc;
	private Boolean expanded=false;
	private Boolean toclose=false;
	
	
	/**
	 * Strings come back as "" where the writer saw null; a flag reads true only if its stored int
	 * is 1.
	 */
	private TMovie(Parcel in){
		channels = in.readString();
    	name = in.readString();
    	m3u = in.readString();
    	fullPath = in.readString();
    	delete = in.readString();
    	epg = in.readString();
    	title = in.readString();
    	exttitle = in.readString();
    	desc = in.readString();
    	duration = in.readString();
    	this.type = in.readInt();
    	expanded = (in.readInt()==1) ? true : false;
    	toclose = (in.readInt()==1) ? true : false;
     }
    
    public static final Parcelable.Creator<TMovie> CREATOR
             = new Parcelable.Creator<TMovie>() {
         public TMovie createFromParcel(Parcel in) {
             return new TMovie(in);
         }

         public TMovie[] newArray(int size) {
             return new TMovie[size];
         }
     };
     public TMovie() {
     	expanded = false;
    	toclose = false;
     }
	/**
	 * The video argument is stored as fullPath; title, exttitle, desc and duration stay null and
	 * type stays 0 until set.
	 */
	public TMovie(String channels, String name, String m3u, String video, String delete,
			String epg) {
		this.expanded = false;
    	this.toclose = false;
		this.channels = channels; 
		this.name = name;
		this.m3u = m3u;
		this.fullPath = video;
		this.delete = delete;
		this.epg = epg;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getChannels() {
		return channels;
	}
	public void setChannels(String channels) {
		this.channels = channels;
	}
	/**
	 * getM3u/setM3u and getM3U/setM3U further down read and write the same m3u field.
	 */
	public String getM3u() {
		return m3u;
	}
	public void setM3u(String m3u) {
		this.m3u = m3u;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	 public int describeContents(){
         return 0;
     } 

     /**
      * Order here must match the Parcel constructor exactly; duration is written after desc, not
      * next to the first six strings, and type precedes the flags.
      */
     public void writeToParcel(Parcel dest, int flags){
    	 dest.writeString(channels == null ? "" : channels);
    	 dest.writeString(name == null ? "" : name);
    	 dest.writeString(m3u == null ? "" : m3u);
    	 dest.writeString(fullPath == null ? "" : fullPath);
    	 dest.writeString(delete == null ? "" : delete);
    	 dest.writeString(epg == null ? "" : epg);
    	 
    	 dest.writeString(title == null ? "" : title);
    	 dest.writeString(exttitle == null ? "" : exttitle);
    	 dest.writeString(desc == null ? "" : desc);
    	 dest.writeString(duration == null ? "" : duration);
    	 dest.writeInt(type);
    	 dest.writeInt(expanded ? 1 : 0);
    	 dest.writeInt(toclose ? 1 : 0);
     }
	
	public String getName() {
		return name;
	}

	public void setName(String nname) {
		this.name = nname;
	}

	public String getM3U() {
		return m3u;
	}

	public void setM3U(String nm3u) {
		this.m3u = nm3u;
	}

	public String getEpg() {
		return epg;
	}

	public void setEpg(String nepg) {
		this.epg = nepg;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String nvideo) {
		this.fullPath = nvideo;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String ndelete) {
		this.delete = ndelete;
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
/**
 * Subtracts this type from the other's: for this.type 1 and o.type 3 it returns 2, so this sorts
 * after o, giving descending order by type; equal types compare as 0.
 */
@Override
public int compareTo(TMovie o) {
	return o.getType() - getType();
}
}
