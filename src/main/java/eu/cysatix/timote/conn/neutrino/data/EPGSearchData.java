/*
 * Wraps a list of Epgsearch results. The list starts empty rather than null, and setEpgsearch
 * replaces it with the given list as is, null included.
 */
package eu.cysatix.timote.conn.neutrino.data;

import java.util.ArrayList;
import java.util.List;

public class EPGSearchData {
	private List<Epgsearch> epgsearch = new ArrayList<Epgsearch>();

	/**
	 * @return The epgsearches
	 */
	public List<Epgsearch> getEpgsearch() {
		return epgsearch;
	}

	/**
	 * @param epgsearch
	 *            The epgsearch
	 */
	public void setEpgsearch(List<Epgsearch> epgsearch) {
		this.epgsearch = epgsearch;
	}


}
