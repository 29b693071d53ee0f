package eu.cysatix.timote.conn.neutrino.data;

/**
 * One EPG search hit: start date ("yyyy-MM-dd") and time ("HH:mm"), duration, title, info texts,
 * the event and the channel it is on.
 */
public class Epgsearch {
	private String date;
	private String time;
	private String duration;
	private String epgtitle;
	private String info1;
	private String info2;
	private String channel_id;
	private String channelname;
	private String eventid;

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getDuration() {
		return duration;
	}

	public String getEpgtitle() {
		return epgtitle;
	}

	public String getInfo1() {
		return info1;
	}

	public String getInfo2() {
		return info2;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public String getChannelname() {
		return channelname;
	}

	public String getEventid() {
		return eventid;
	}
}
