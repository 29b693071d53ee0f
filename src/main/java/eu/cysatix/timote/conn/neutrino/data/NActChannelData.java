package eu.cysatix.timote.conn.neutrino.data;

/**
 * Reply to /control/getchannel with format=json.
 */
public class NActChannelData extends NResponse<NAChannelD> {
}
