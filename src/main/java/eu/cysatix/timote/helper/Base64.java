package eu.cysatix.timote.helper;

/**
 * Base64 encoding for the HTTP Basic authorization header.
 */
public class Base64 {

	/**
	 * Encodes the bytes on one line, without line breaks, as a request header needs them.
	 */
	public static String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
