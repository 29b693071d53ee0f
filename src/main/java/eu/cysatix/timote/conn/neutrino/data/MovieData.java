/*
 * Wraps a list of Filelist entries. The list starts empty, and setFilelist stores the given list
 * directly, which can be null.
 */
package eu.cysatix.timote.conn.neutrino.data;

import java.util.ArrayList;
import java.util.List;

public class MovieData {
	private List<Filelist> filelist = new ArrayList<Filelist>();

	/**
	 * @return The filelist
	 */
	public List<Filelist> getFilelist() {
		return filelist;
	}

	/**
	 * @param filelist
	 *            The filelist
	 */
	public void setFilelist(List<Filelist> filelist) {
		this.filelist = filelist;
	}


}
