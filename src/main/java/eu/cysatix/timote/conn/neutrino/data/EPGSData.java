package eu.cysatix.timote.conn.neutrino.data;

/**
 * Wraps a single Epgsearch entry, which stays null until set.
 */
public class EPGSData {
	private Epgsearch epgsearch;

	/**
	 * @return The epgsearch
	 */
	public Epgsearch getEpgsearch() {
		return epgsearch;
	}

	/**
	 * @param epgsearch
	 *            The epgsearch
	 */
	public void setEpgsearch(Epgsearch epgsearch) {
		this.epgsearch = epgsearch;
	}


}
