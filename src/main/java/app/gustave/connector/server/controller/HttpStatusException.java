package app.gustave.connector.server.controller;

/**
 * Superclass of all the exceptions that make the server return an HTTP error status code.
 */
public class HttpStatusException extends Exception {
    /**
     * Chains the cause. The status comes from the subclass annotation.
     */
    public HttpStatusException(Throwable cause) {
        super(cause);
    }
    public HttpStatusException() {
        super();
    }
}
