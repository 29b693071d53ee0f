package eu.cysatix.timote.conn.neutrino.data;

/**
 * One EPG event of a channel (firstEPG is the running one, secondEPG the next one): start as
 * "HH:mm", length in minutes, percent done, title (description) and the two info texts.
 */
public class FirstEPG {
	private String eventid;
	private String startTime;
	private String timeTotal;
	private String percentage;
	private String description;
	private String info1;
	private String info2;

	public String getEventid() {
		return eventid;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTimeTotal() {
		return timeTotal;
	}

	public String getPercentage() {
		return percentage;
	}

	public String getDescription() {
		return description;
	}

	public String getInfo1() {
		return info1;
	}

	public String getInfo2() {
		return info2;
	}
}
