/*
 * Plain holder for four integer readings, ber, snr, sig and urc, with a getter and setter each; it
 * is not parcelable.
 */
package eu.cysatix.timote.data;

public class TSignal {
	int ber;
	int snr;
	int sig;
	int urc;
	public int getBer() {
		return ber;
	}
	public void setBer(int ber) {
		this.ber = ber;
	}
	public int getSnr() {
		return snr;
	}
	public void setSnr(int snr) {
		this.snr = snr;
	}
	public int getSig() {
		return sig;
	}
	public void setSig(int sig) {
		this.sig = sig;
	}
	public int getUrc() {
		return urc;
	}
	public void setUrc(int urc) {
		this.urc = urc;
	}

}
