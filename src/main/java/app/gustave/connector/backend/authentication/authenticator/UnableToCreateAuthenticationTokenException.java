/*
 * Checked failure of a token exchange, created with or without a wrapped cause.
 */
package app.gustave.connector.backend.authentication.authenticator;

public class UnableToCreateAuthenticationTokenException extends Exception {

    public UnableToCreateAuthenticationTokenException(Throwable cause) {
        super(cause);
    }

    public UnableToCreateAuthenticationTokenException() {
    }

}
