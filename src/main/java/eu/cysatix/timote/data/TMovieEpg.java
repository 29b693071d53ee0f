package eu.cysatix.timote.data;

import android.graphics.Bitmap;

/**
 * Holds the details of one recording: title, description, duration and cover picture. Any value
 * that is never set reads as null.
 */
public class TMovieEpg {
	private String title;
	private String description;
	private String duration;
	private Bitmap cover;
	
	public TMovieEpg() {
	}
	
	public TMovieEpg(String title, String description, String duration) {
		this.title = title;
		this.description = description;
		this.duration = duration;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public Bitmap getCover() {
		return cover;
	}
	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
}
