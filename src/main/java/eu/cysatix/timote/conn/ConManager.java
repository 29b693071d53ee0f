package eu.cysatix.timote.conn;

import eu.cysatix.timote.conn.e2.Enigma2;
import eu.cysatix.timote.conn.neutrino.Neutrino;
import eu.cysatix.timote.conn.titan.Titan;
import eu.cysatix.timote.tiMote;

/**
 * Class to get an instance of a connector. This class is used to get a Interface
 * to the desired implementation of the tiMote connector.
 */
public class ConManager {

	static ConManager cMgr = null;
	
	public ConManager(){
		cMgr = this;
	}
	
	 /**
	  * Gets a instance of a connector to a gui.
	  * 
	  * @return IConn interface
	  */
	public static IConn getConInterface(){
		IConn i = null;
		switch (tiMote.getProfileHandlerInstance().getActProfile().gui) {
			case 0: //titan
			case 1: //titan 87
				i = Titan.getInstance();
				break;
			case 2: //e2
				i = Enigma2.getInstance();
				break;
			case 3: //neutrino
				i = Neutrino.getInstance();
				break;
		}
	
		return i;
	}

}
