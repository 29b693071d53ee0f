package eu.cysatix.timote.conn.neutrino.data;

/**
 * Reply to /control/file?action=list with format=json.
 */
public class NMovies extends NResponse<MovieData> {
}
