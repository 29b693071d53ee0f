package eu.cysatix.timote.conn.neutrino.data;

/**
 * A JSON reply of the box: "success" is the string "true" or "false", "data" the payload. Each
 * reply class names its payload type.
 */
public class NResponse<T> {
	private String success;
	private T data;

	public String getSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}
}
