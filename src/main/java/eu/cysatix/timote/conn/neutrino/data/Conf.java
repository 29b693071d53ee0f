package eu.cysatix.timote.conn.neutrino.data;

/**
 * Reply to /control/config with format=json.
 */
public class Conf extends NResponse<ConfData> {
}
