package eu.cysatix.timote.conn.neutrino.data;

/**
 * Reply to /control/getbouquet with format=json.
 */
public class EPG extends NResponse<Data> {
}
