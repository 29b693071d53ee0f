package eu.cysatix.timote.conn.neutrino.data;

/**
 * One movie directory, as a full path.
 */
public class Dir {
	private String dir;

	public String getDir() {
		return dir;
	}
}
