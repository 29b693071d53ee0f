package eu.cysatix.timote.conn.neutrino.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The directories of a getdir reply.
 */
public class DirData {
	private List<Dir> dirs = new ArrayList<Dir>();

	public List<Dir> getDirs() {
		return dirs;
	}
}
