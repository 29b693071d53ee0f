package eu.cysatix.timote.conn.neutrino.data;

/**
 * Reply to /control/getdir with format=json.
 */
public class NMovieLocation extends NResponse<DirData> {
}
