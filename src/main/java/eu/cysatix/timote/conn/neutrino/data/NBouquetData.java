package eu.cysatix.timote.conn.neutrino.data;

/**
 * Reply to /control/getbouquets with format=json.
 */
public class NBouquetData extends NResponse<BouquetData> {
}
