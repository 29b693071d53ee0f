package eu.cysatix.timote.conn.neutrino.data;

/**
 * Reply to /control/epgsearch with format=json.
 */
public class NEPGSearch extends NResponse<EPGSearchData> {
}
