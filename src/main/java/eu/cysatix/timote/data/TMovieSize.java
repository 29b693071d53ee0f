package eu.cysatix.timote.data;

/**
 * Holds the free and total size of a recording location in bytes, the text shown for them and
 * the percentage in use. The text is empty until it is set.
 */
public class TMovieSize {
	private long freeSize;
	private long totalSize;
	private String sizeString = "";
	private int percentage;
	
	public long getFreeSize() {
		return freeSize;
	}
	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public String getSizeString() {
		return sizeString;
	}
	public void setSizeString(String sizeString) {
		this.sizeString = sizeString;
	}
	public int getPercentage() {
		return percentage;
	}
	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
