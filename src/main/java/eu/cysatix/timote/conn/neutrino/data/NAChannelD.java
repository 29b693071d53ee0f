/*
 * Wraps a list of NChannel objects under the name channel. It starts as an empty list, and
 * setChannel stores any list passed in, null included.
 */
package eu.cysatix.timote.conn.neutrino.data;

import java.util.ArrayList;
import java.util.List;

public class NAChannelD {
	private List<NChannel> channel = new ArrayList<NChannel>();

	/**
	 * @return The channel
	 */
	public List<NChannel> getChannel() {
		return channel;
	}

	/**
	 * @param channel
	 *            The channel
	 */
	public void setChannel(List<NChannel> channel) {
		this.channel = channel;
	}


}
