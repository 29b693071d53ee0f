package eu.cysatix.timote.conn.neutrino.data;

/**
 * One channel: the full id zapped to, the short id shown, the name, and the running and the next
 * event, which are null when the box sent no EPG.
 */
public class NChannel {
	private String id;
	private String shortId;
	private String name;
	private FirstEPG firstEPG;
	private FirstEPG secondEPG;

	public String getId() {
		return id;
	}

	public String getShortId() {
		return shortId;
	}

	public String getName() {
		return name;
	}

	public FirstEPG getFirstEPG() {
		return firstEPG;
	}

	public FirstEPG getSecondEPG() {
		return secondEPG;
	}
}
