package eu.cysatix.timote.conn.neutrino.data.timer;

import eu.cysatix.timote.conn.neutrino.data.NResponse;

/**
 * Reply to /control/timer with format=json.
 */
public class Timerlist extends NResponse<TimerData> {
}
