/*
 * Carries one recording location through a Parcel. writeToParcel writes location and then
 * locationName, and the private Parcel constructor reads them back in that same order.
 */
package eu.cysatix.timote.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one recording location: its path and the name that is shown for it. Parcelable so the
 * list survives a configuration change.
 */
public class TMovieLocation implements Parcelable {
	private String location;
	private String locationName;
	
	public TMovieLocation() {
	}
	
	/**
	 * Reads in the order writeToParcel writes. A new field must be added at the same place in
	 * both, or the values shift.
	 */
	private TMovieLocation(Parcel in) {
		location = in.readString();
		locationName = in.readString();
	}
	
	/**
	 * Android looks up CREATOR by name to rebuild the object from a Parcel.
	 */
	public static final Parcelable.Creator<TMovieLocation> CREATOR
			= new Parcelable.Creator<TMovieLocation>() {
		public TMovieLocation createFromParcel(Parcel in) {
			return new TMovieLocation(in);
		}
		
		public TMovieLocation[] newArray(int size) {
			return new TMovieLocation[size];
		}
	};
	
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(location);
		dest.writeString(locationName);
	}
	
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
}
