package eu.cysatix.timote.conn.neutrino.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The bouquets of a getbouquets reply.
 */
public class BouquetData {
	private List<Bouquet> bouquets = new ArrayList<Bouquet>();

	public List<Bouquet> getBouquets() {
		return bouquets;
	}
}
