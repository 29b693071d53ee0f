package eu.cysatix.timote.conn.neutrino.data.timer;

/**
 * A point in time of a timer (its alarm or its stop): date and time as text, the time alone as
 * "HH:mm" and the epoch seconds as digits.
 */
public class Alarm {
	private String text;
	private String time;
	private String digits;

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public String getDigits() {
		return digits;
	}
}
