package eu.cysatix.timote.conn.neutrino.data.timer;

import java.util.ArrayList;
import java.util.List;

/**
 * The box's timer settings and its list of timers.
 */
public class Timer {
	private Config config;
	private List<Timer_list> timer_list = new ArrayList<Timer_list>();

	public List<Timer_list> getTimer_list() {
		return timer_list;
	}
}
