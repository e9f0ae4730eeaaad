/*
 * Token endpoint request body; BackendAuthenticator sends shortLived false and createOAuth2Tokens
 * true.
 */
package app.gustave.connector.backend.authentication.authenticator;

public record WsAuthenticationTokenProperties(boolean shortLived, boolean createOAuth2Tokens) {}
