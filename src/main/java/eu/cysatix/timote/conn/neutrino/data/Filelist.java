package eu.cysatix.timote.conn.neutrino.data;

/**
 * One entry of a directory listing: its name, its full path and its kind ("dir" for directories).
 */
public class Filelist {
	private String name;
	private String fullname;
	private String typeStr;

	public String getName() {
		return name;
	}

	public String getFullname() {
		return fullname;
	}

	public String getTypeStr() {
		return typeStr;
	}
}
