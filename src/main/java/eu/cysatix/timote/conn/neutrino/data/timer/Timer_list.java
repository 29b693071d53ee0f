/*
 * Holds one timer of a timer reply. Nothing in this class sets a field, so each keeps what the
 * reply filled in, and a field it never set reads as null.
 */
package eu.cysatix.timote.conn.neutrino.data.timer;

import java.util.List;

/**
 * One timer. Numbers come as strings; alarm and stop are lists of Alarm, the first entry counts.
 */
public class Timer_list {
	private String id;
	/**
	 * Type, status and id stay strings, so a caller that needs numbers must parse them and handle
	 * text that is not digits.
	 */
	private String type_number;
	private String channel_id;
	private String channel_name;
	private String title;
	private String plugin;
	private String message;
	private String status;
	private String recording_dir;
	private Repeat repeat;
	private List<Alarm> alarm;
	private List<Alarm> stop;
	private Audio audio;

	public String getId() {
		return id;
	}

	public String getType_number() {
		return type_number;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public String getTitle() {
		return title;
	}

	public String getPlugin() {
		return plugin;
	}

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public String getRecording_dir() {
		return recording_dir;
	}

	public Repeat getRepeat() {
		return repeat;
	}

	/**
	 * Returns the list itself, so a caller that changes it changes this timer. The list can be
	 * null or empty.
	 */
	public List<Alarm> getAlarm() {
		return alarm;
	}

	public List<Alarm> getStop() {
		return stop;
	}
}
