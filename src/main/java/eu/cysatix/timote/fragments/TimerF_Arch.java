/*
 * Runs the timer list in archive mode, with its own task key and no quick actions.
 */
package eu.cysatix.timote.fragments;

public class TimerF_Arch extends TimerF {
	public TimerF_Arch() {
		archive = true;
	}
}
