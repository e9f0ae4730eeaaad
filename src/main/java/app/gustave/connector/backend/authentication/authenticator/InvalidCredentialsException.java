/*
 * Raised by BackendAuthenticator when the token endpoint answers 401.
 */
package app.gustave.connector.backend.authentication.authenticator;

public class InvalidCredentialsException extends UnableToCreateAuthenticationTokenException {}
