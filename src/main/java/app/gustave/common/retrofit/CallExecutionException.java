package app.gustave.common.retrofit;

/**
 * Thrown when the server answers a call with a status outside the 2xx range.
 */
public class CallExecutionException extends Exception {

	private final int status;

	public CallExecutionException(final int status, final String message) {
		// For status 404 and message "Not Found" this reads "HTTP 404: Not Found".
		super("HTTP " + status + ": " + message);
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}
}
