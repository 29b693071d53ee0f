package eu.cysatix.timote.helper;

import java.util.List;

/**
 * One request parameter: a name and its value.
 */
public class NameValuePair {
	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Joins the parameters to a query string, e.g. "?a=1&b=2". An empty list gives "".
	 */
	public static String toString(List<NameValuePair> parameters) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : parameters) {
			sb.append(sb.length() == 0 ? "?" : "&");
			sb.append(p.name).append("=").append(p.value);
		}
		return sb.toString();
	}
}
