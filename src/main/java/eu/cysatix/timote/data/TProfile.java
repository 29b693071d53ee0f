/*
 * Holds a connection profile and passes it between Android components as a Parcel. Its public
 * fields are a key, a name, a host, ports, user and FTP credentials, SSL, login, FTP-link and
 * legacy flags, and a gui int. writeToParcel and the private Parcel constructor share one order:
 * key, name, host, port, stream port, password, user, FTP user, FTP password, the four flags as
 * 0/1 ints, gui, then FTP port.
 */
package eu.cysatix.timote.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TProfile implements Parcelable{
	public int key;
	public String sProfilName;
	public String sHostname;
	public String sUser;
	public String sFTPUser;
	public String sPassword;
	public String sFTPPassword;
	public int iPort;
	/**
	 * The default of 21 holds only after the no-argument constructor; the other two constructors
	 * overwrite it with a passed or parcelled value.
	 */
	public int iFTPPort=21;
	public boolean bSSL=false;
	public boolean bLogin=false;
	public int iStreamport;
	public int gui;
	public boolean bFTPLinks=false;
	public boolean bLegacyMode=false;
	
	
	private TProfile(Parcel in){
    	this.key = in.readInt();
    	this.sProfilName = in.readString();
   	 	this.sHostname = in.readString();
   	 	this.iPort = in.readInt();
   	 	this.iStreamport = in.readInt();
   	 	this.sPassword = in.readString();
   	 	this.sUser = in.readString();
   	 	this.sFTPUser = in.readString();
   	 	this.sFTPPassword = in.readString();
   	 	this.bSSL = (in.readInt()==1) ? true : false;
   	 	this.bLogin = (in.readInt()==1) ? true : false;
   	 	this.bFTPLinks = (in.readInt()==1) ? true : false;
   	 	this.bLegacyMode = (in.readInt()==1) ? true : false;
   	 	this.gui=in.readInt();
   	 	this.iFTPPort = in.readInt();
    }
	 public TProfile() {
	    }
	 public static final Parcelable.Creator<TProfile> CREATOR
	         = new Parcelable.Creator<TProfile>() {
		     public TProfile createFromParcel(Parcel in) {
		         return new TProfile(in);
		     }
		
		     public TProfile[] newArray(int size) {
		         return new TProfile[size];
		     }
		 };
		 public int describeContents(){
		     return 0;
		 }
	
	/**
	 * Parameter order differs from parcel order (login flag before user, password before SSL
	 * flag); key is an Integer that is unboxed into an int, so it must not be null.
	 */
	public TProfile(Integer key,String sPN, String sHN, int iP, int iSp, boolean bL, String sU, String sPW, boolean bS, int gui, boolean bLegacyMode, boolean bFTPLinks, String sFTPU, String sFTPPW, int iFTPPort) {
		this.key = key;
		this.sProfilName=sPN;
		this.sHostname=sHN;
		this.iPort=iP;
		this.iStreamport=iSp;
		this.sPassword=sPW;
		this.sUser=sU;
		this.bSSL=bS;
		this.bLogin=bL;
		this.gui=gui;
		this.sFTPPassword = sFTPPW;
		this.sFTPUser = sFTPU;
		this.bLegacyMode=bLegacyMode;
		this.bFTPLinks=bFTPLinks;
		this.iFTPPort=iFTPPort;
	}
	/**
	 * Null strings are written as empty strings, so they come back as "" after a round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(key);
		dest.writeString(sProfilName == null ? "" : sProfilName);
		dest.writeString(sHostname == null ? "" : sHostname);
		dest.writeInt(iPort);
		dest.writeInt(iStreamport);
		dest.writeString(sPassword == null ? "" : sPassword);
		dest.writeString(sUser == null ? "" : sUser);
		dest.writeString(sFTPUser == null ? "" : sFTPUser);
		dest.writeString(sFTPPassword == null ? "" : sFTPPassword);
		dest.writeInt(bSSL ? 1 : 0);
		dest.writeInt(bLogin ? 1 : 0);
		dest.writeInt(bFTPLinks ? 1 : 0);
		dest.writeInt(bLegacyMode ? 1 : 0);
		dest.writeInt(gui);
		dest.writeInt(iFTPPort);
	}
	 
}
