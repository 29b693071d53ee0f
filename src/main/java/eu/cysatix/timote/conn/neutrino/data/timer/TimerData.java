package eu.cysatix.timote.conn.neutrino.data.timer;

import java.util.ArrayList;
import java.util.List;

/**
 * The payload of a timer reply: an array that holds one Timer.
 */
public class TimerData {
	private List<Timer> timer = new ArrayList<Timer>();

	public List<Timer> getTimer() {
		return timer;
	}
}
