/*
 * Plain holder for two strings, a first network NFS directory and a recording directory, with a
 * getter and setter for each. There are no checks, and both start null.
 */
package eu.cysatix.timote.conn.neutrino.data;

public class ConfData {
    private String network_nfs_dir_0;
	private String network_nfs_recordingdir;

public String getNetwork_nfs_dir_0() {
    return network_nfs_dir_0;
}

public void setNetwork_nfs_dir_0(String network_nfs_dir_0) {
    this.network_nfs_dir_0 = network_nfs_dir_0;
}

public String getNetwork_nfs_recordingdir() {
    return network_nfs_recordingdir;
}

public void setNetwork_nfs_recordingdir(String network_nfs_recordingdir) {
    this.network_nfs_recordingdir = network_nfs_recordingdir;
}

}
