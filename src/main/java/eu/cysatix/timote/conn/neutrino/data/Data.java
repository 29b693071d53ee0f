/*
 * Wraps a list of NChannel objects. The list starts empty rather than null, but setChannels stores
 * whatever list it is given, including null.
 */
package eu.cysatix.timote.conn.neutrino.data;

import java.util.ArrayList;
import java.util.List;

public class Data {
	private List<NChannel> channels = new ArrayList<NChannel>();

	/**
	 * @return The channels
	 */
	public List<NChannel> getChannels() {
		return channels;
	}

	/**
	 * @param channels
	 *            The channels
	 */
	public void setChannels(List<NChannel> channels) {
		this.channels = channels;
	}


}
