package eu.cysatix.timote.conn.neutrino.data;

/**
 * One bouquet: its number, used to ask for its channels, and its name.
 */
public class Bouquet {
	private String number;
	private String name;

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
