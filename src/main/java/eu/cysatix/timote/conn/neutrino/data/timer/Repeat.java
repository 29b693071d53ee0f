package eu.cysatix.timote.conn.neutrino.data.timer;

/**
 * A timer's repeat code, as a number string.
 */
public class Repeat {
	private String number;

	public String getNumber() {
		return number;
	}
}
